package com.minerex.bosshelper.fragment;

import android.app.Fragment;

/**
 * Base of the main tabs' fragments (TabMainActivity keeps them in an android.app.Fragment array).
 */
public class BaseFragment extends Fragment {
}
