package com.minerex.bosshelper.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the screens shown as dialogs (the manifest gives them a dialog theme). They have no
 * window title, and a touch outside does not close them: the user answers with their buttons.
 */
public class BaseDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
    }
}
