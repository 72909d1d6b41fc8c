package com.minerex.bosshelper.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.widget.NavigationBar;

/**
 * Base of the full screens (they draw their own title with NavigationBar): the status bar takes the
 * navigation colour, and each screen is reported to the analytics agent, as SplashScreenActivity
 * and LoginActivity do by hand.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.navigation_bg_color), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The screen's NavigationBar (R.id.navigation_bar): its left button shows the caller's "LeftText", when
     * given, and closes the screen.
     */
    protected NavigationBar initNavigationBar() {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        String leftText = getIntent().getStringExtra("LeftText");
        if (!StringUtils.isStrEmpty(leftText)) {
            navigationBar.getBtn_left().setText(leftText);
        }
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return navigationBar;
    }
}
