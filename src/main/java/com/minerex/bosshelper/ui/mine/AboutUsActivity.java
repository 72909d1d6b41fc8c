/*
 * Fills the about screen with the app name and a version line built from the about_version string
 * resource and GlobalConfig.getAppVersion.
 */
package com.minerex.bosshelper.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.GlobalConfig;

/**
 * Shows the app name and version. Extra "LeftText" labels the back button.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initNavigationBar();

        ((TextView) findViewById(R.id.about_app_name_tv)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version_tv)).setText(
                getString(R.string.about_version, GlobalConfig.getAppVersion(this)));
    }
}
