package com.minerex.bosshelper.ui.base;

import android.app.Activity;

/**
 * Base of the screens shown as dialogs. The manifest gives them DialogActivityTheme (no title, not
 * closed by a touch outside); the subclasses answer with their own buttons.
 */
public class BaseDialogActivity extends Activity {
}
