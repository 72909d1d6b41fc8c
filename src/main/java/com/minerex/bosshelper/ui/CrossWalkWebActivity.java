package com.minerex.bosshelper.ui;

import com.minerex.bosshelper.R;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

/**
 * Shows one page of the H5 bundle as WebViewActivity does, in a Crosswalk XWalkView (used once Crosswalk has
 * loaded: pref "XWalkInitCompleted"). Same extras, views and user picker.
 */
public class CrossWalkWebActivity extends WebViewActivity {
    private XWalkView xWalkView;

    @Override
    protected int layout() {
        return R.layout.activity_cross_walk_web;
    }

    @Override
    protected void load(String fileUrl) {
        xWalkView = (XWalkView) findViewById(R.id.h5_xwalkview);
        xWalkView.addJavascriptInterface(new PageInterface(), "App");
        xWalkView.loadUrl(fileUrl);
    }

    @Override
    protected void callPage(String script) {
        xWalkView.evaluateJavascript(script, null);
    }

    @Override
    protected boolean goBack() {
        if (!xWalkView.getNavigationHistory().canGoBack()) {
            return false;
        }
        xWalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        return true;
    }

    @Override
    protected void destroyPage() {
        xWalkView.onDestroy();
    }
}
