/*
 * Shows the service agreement page from a fixed address, first in an XWalkView and, if setting
 * that up throws, in a plain WebView from a second layout. The engine that was used is stored as
 * the "XWalkInitCompleted" tray preference. In the XWalkView, the resource client sorts clicked
 * links: web addresses open in another app, mailto and tel links get the default handling, and
 * other links are judged by their last path segment. Both setup paths end by wiring the navigation
 * bar's back button, and onDestroy tears down whichever view exists.
 */
package com.minerex.bosshelper.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.RegexUtils;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.widget.NavigationBar;

import java.io.File;

import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * 实现手机app打开html网页
 */
public class ServiceAgreementActivity extends BaseActivity {
    private XWalkView mXWalkView;
    private WebView mWebView;
    private String currentUrl = "https://service.example/web/protocol.html";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement_xwalkview);
        loadServiceAgreementXWalkView();
    }

    private void loadServiceAgreementXWalkView() {
        try{
            mXWalkView = (XWalkView) findViewById(R.id.xwalkview);
            mXWalkView.setUIClient(new XWalkUIClient(mXWalkView));
            mXWalkView.setResourceClient(new XWalkResourceClient(mXWalkView) {
                @Override
                public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                    LogUtils.log("shouldOverrideUrlLoading", url);
                    // The prefix test also matches https, so every web link leaves this screen for
                    // an ACTION_VIEW handler.
                    if(url.startsWith("http")) { //url是网址
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(it);
                        return true;
                    } else if(url.toLowerCase().contains("mailto:") ||
                            url.toLowerCase().contains("tel:")) { //url是邮箱或电话
                        return super.shouldOverrideUrlLoading(view, url);
                    } else { //path是本地地址
                        // Keeps the text after the last separator, so "a/b/page.html" gives
                        // "page.html"; a url with no separator is kept whole, because lastIndexOf
                        // returns -1.
                        String path = url.substring(url.lastIndexOf(File.separator) + 1);
                        // A segment that passes the mobile check opens the dialer, and one that
                        // passes the email check opens a mail composer with an empty subject and
                        // body. An html page loads in the view, and anything else is consumed
                        // without loading.
                        if(RegexUtils.checkMobile(path)) {
                            Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + path));
                            startActivity(intent2);
                            return true;
                        } else if(RegexUtils.checkEmail(path)) {
                            String subject = "";
                            String text = "";

                            String data = "mailto:" + path;
                            Intent intent2 = new Intent(Intent.ACTION_SENDTO);
                            intent2.setData(Uri.parse(data));
                            intent2.putExtra(Intent.EXTRA_SUBJECT, subject);
                            intent2.putExtra(Intent.EXTRA_TEXT, text);
                            startActivity(intent2);
                            return true;
                        } else if(path.toLowerCase().endsWith("html")) {
                            return super.shouldOverrideUrlLoading(view, url);
                        } else {
                            return true;
                        }
                    }
                }

                @Override
                public void onLoadFinished(XWalkView view, String url) {
                    super.onLoadFinished(view, url);
                }
            });
            // Cache and cookies are cleared before each load, so the page is fetched fresh.
            mXWalkView.clearCache(true);
            LogUtils.log("load service agreement by xwalkview create");

            XWalkCookieManager mCookieManager = new XWalkCookieManager();
            mCookieManager.setAcceptCookie(true);
            mCookieManager.removeAllCookie();
            mCookieManager.setAcceptFileSchemeCookies(true);
            // Remote debugging is switched on only when LogUtils.isDebug is set.
            if(LogUtils.isDebug){
                XWalkPreferences.setValue("remote-debugging", true);
            }
            mXWalkView.loadUrl(currentUrl);

            // Reached only when every XWalk step above ran without throwing; the fallback path
            // writes false instead.
            TrayPreferencesUtil.getInstance(this).putBoolean("XWalkInitCompleted", true);
            initViewResource();
        } catch(Exception e){
            LogUtils.log("load service agreement by xwalkview fail");
            loadServiceAgreementWebView();
        }
    }

    private void loadServiceAgreementWebView() {
        // Replaces the XWalk layout; this layout must also hold navigation_bar, because
        // initViewResource looks it up in whichever layout is current.
        setContentView(R.layout.activity_service_agreement_webview);
        LogUtils.log("load service agreement by webview create");
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings mWebSettings = mWebView.getSettings();
        // 设置WebView可触摸放大缩小
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        // Uses no cache, matching the cache clearing done on the XWalk path.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(currentUrl);

        TrayPreferencesUtil.getInstance(this).putBoolean("XWalkInitCompleted", false);
        initViewResource();
    }

    /**
     *  Init the views resource
     */
    private void initViewResource(){
        String leftText = getIntent().getStringExtra("LeftText");

        NavigationBar toolBar = (NavigationBar) findViewById(R.id.navigation_bar);
        Button btn_left = toolBar.getBtn_left();
        // When LeftText is missing or empty, the button keeps the text set in its layout.
        if(!StringUtils.isStrEmpty(leftText)) {
            btn_left.setText(leftText);
        }
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if(mXWalkView != null) {
                // The XWalkView is detached from its parent before its own onDestroy runs; any
                // exception during teardown is logged and printed, not rethrown.
                ViewGroup mViewGroupParent = ((ViewGroup) mXWalkView.getParent());
                mViewGroupParent.removeView(mXWalkView);
                mXWalkView.removeAllViews();
                mXWalkView.onDestroy();
            }
            if(mWebView != null) {
                mWebView.removeAllViews();
                mWebView.destroy();
            }
        }catch(Exception e){
            LogUtils.log("destroy service agreement view exception");
            e.printStackTrace();
        }
    }
}
