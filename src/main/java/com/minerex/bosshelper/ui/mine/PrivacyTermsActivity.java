/*
 * Shows the privacy terms page inside an embedded browser and returns the terms version to the
 * caller. onCreate shows a dialog and starts a worker thread that posts "queryPrivacyPolicy". When
 * actionResult is "0" the worker stores the page URL and version and sends a message to the
 * handler, which loads the page in an XWalkView. If any step of the XWalkView setup throws, the
 * layout is replaced with one holding a platform WebView and the page loads there instead. The
 * engine used is recorded under "XWalkInitCompleted" in TrayPreferences. The back button is the
 * only exit that sets a result: RESULT_OK with isAgree=false and the version.
 */
package com.minerex.bosshelper.ui.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.RegexUtils;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * 隐私条款页面
 */
public class PrivacyTermsActivity extends BaseActivity {

    private XWalkView mXWalkView;
    private WebView mWebView;
    private final int MSG_GET_PRIVACY_TERMS_SUCCESS = 10;
    /**
     * The URL is fixed; the response supplies only the version.
     */
    private final String PRIVACY_TERMS_URL = "https://terms.example/swWeb/privacyTerms.html";
    Dialog dialog;
    /**
     * Stays empty until the worker gets a successful response, and only then does loading start.
     */
    String privacyTermsUrl = "";
    /**
     * Stays 0 when the request fails, and back still returns it.
     */
    int currentVersion;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_terms_xwalkview);
        // Back works while the request runs and after it fails; a loaded page sets it again.
        initViewResource();

        // The worker dismisses the dialog as soon as the request returns, whatever the outcome.
        dialog = UserDefineDialog.show(this, "", "");
        new getLastPrivacyTerms().start();
    }

    /**
     * Runs only from the handler after a successful response; any exception inside switches to
     * loadPrivacyTermsWebView.
     */
    private void loadPrivacyTermsXWalkView(){
        try {
            mXWalkView = findViewById(R.id.xwalkview);
            mXWalkView.setUIClient(new XWalkUIClient(mXWalkView));
            mXWalkView.setResourceClient(new XWalkResourceClient(mXWalkView) {
                @Override
                public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                    LogUtils.log("shouldOverrideUrlLoading", url);
                    // Also matches https; web links open outside the app, and returning true keeps
                    // this view on the terms page.
                    if(url.startsWith("http")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }else if(url.toLowerCase().contains("mailto:") || url.toLowerCase().contains("tel:")){
                        // mailto and tel links get the view's default handling.
                        return super.shouldOverrideUrlLoading(view, url);
                    }else{
                        // Last path segment may be a phone number or an e-mail address
                        String path = url.substring(url.lastIndexOf(File.separator) + 1);
                        // A number or address taken from the last path segment opens the dialer or
                        // a mail composer, and returning true keeps the view from navigating.
                        if(RegexUtils.checkMobile(path)){
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + path));
                            startActivity(intent);
                            return true;
                        }else if(RegexUtils.checkEmail(path)){
                            Uri uri = Uri.parse("mailto:" + path);
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(uri);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "");
                            intent.putExtra(Intent.EXTRA_TEXT, "");
                            startActivity(intent);
                            return true;
                        }else if(path.toLowerCase().endsWith("html")){
                            // Pages ending in html load inside the view; every other link returns
                            // true and so does nothing.
                            return super.shouldOverrideUrlLoading(view, url);
                        }else{
                            return true;
                        }
                    }
                }

                @Override
                public void onLoadFinished(XWalkView view, String url) {
                    super.onLoadFinished(view, url);
                }
            });

            // Cache is cleared before loading, as the WebView path does with LOAD_NO_CACHE, so the
            // latest terms are fetched.
            mXWalkView.clearCache(true);

            LogUtils.log("load privacy terms by xwalkview create");

            // Cookies are accepted but all existing ones are removed before the load.
            XWalkCookieManager cookieManager = new XWalkCookieManager();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.setAcceptFileSchemeCookies(true);

            // Remote debugging is turned on only when LogUtils reports a debug build.
            if(LogUtils.isDebug){
                XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
            }

            mXWalkView.loadUrl(privacyTermsUrl);
            // The flag is set to true only once loadUrl has returned without throwing.
            TrayPreferencesUtil.getInstance(this).putBoolean("XWalkInitCompleted", true);
            initViewResource();
        }catch (Exception e){
            LogUtils.log("load privacy terms by xwalkview fail");
            loadPrivacyTermsWebView();
        }
    }

    private void loadPrivacyTermsWebView(){
        // Replaces the whole layout, so the navigation bar is a new view after this call.
        setContentView(R.layout.activity_privacy_terms_webview);

        LogUtils.log("load privacy terms by webview create");

        mWebView = findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.loadUrl(privacyTermsUrl);
        // False records that the fallback engine was used.
        TrayPreferencesUtil.getInstance(this).putBoolean("XWalkInitCompleted", false);
        // The new layout's navigation bar has no listener yet, so the back handling must be bound
        // again.
        initViewResource();
    }

    /**
     * Looks up the current layout's navigation bar, applies an optional "LeftText" label and makes
     * back finish with the result.
     */
    private void initViewResource(){
        NavigationBar navigationBar = (NavigationBar)findViewById(R.id.navigation_bar);

        Button btn_left = navigationBar.getBtn_left();
        String leftText = getIntent().getStringExtra("LeftText");

        if(!StringUtils.isStrEmpty(leftText)){ btn_left.setText(leftText); }

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // Back always reports disagreement but uses RESULT_OK, so the caller receives
                // these extras rather than a cancellation.
                intent.putExtra("isAgree", false);
                intent.putExtra("currentVersion", currentVersion);
                setResult(RESULT_OK, intent);
                PrivacyTermsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any teardown exception is logged and swallowed, so destruction continues.
        try {
            if (mXWalkView != null) {
                ((ViewGroup) mXWalkView.getParent()).removeView(mXWalkView);
                mXWalkView.removeAllViews();
                mXWalkView.onDestroy();
            }
            if (mWebView != null) {
                mWebView.removeAllViews();
                mWebView.destroy();
            }
        }catch (Exception e){
            LogUtils.log("destroy privacy terms view exception");
            e.printStackTrace();
        }
    }

    /**
     * 获取隐私条款Url
     */
    class getLastPrivacyTerms extends Thread{

        @Override
        public void run() {
            // Runs on this worker thread with an empty parameter list.
            String result = VagiHttpPost.sendMessage("queryPrivacyPolicy", new ArrayList<>());
            LogUtils.log("queryPrivacyPolicy : " + result);

            if(dialog != null){
                dialog.dismiss();
            }
            // An empty response is reported as a network failure and nothing is loaded.
            if(result.isEmpty()){
                // Toasts are posted through the handler rather than shown directly from this
                // worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeText(PrivacyTermsActivity.this, "请求网络失败", 1500).show();
                    }
                });
            }else{
                try {
                    JSONObject json = new JSONObject(result);
                    // Any actionResult other than "0" shows a failure toast and leaves the page
                    // blank.
                    if(json.getString("actionResult").equals("0")){
                        privacyTermsUrl = PRIVACY_TERMS_URL;
                        // The version arrives as a string and is parsed to an int, which back
                        // later returns.
                        currentVersion = Integer.parseInt(json.getString("privacyPolicyVersions"));

                        // URL and version are set before the message is sent, so the handler's
                        // load sees them.
                        Message msg = new Message();
                        msg.what = MSG_GET_PRIVACY_TERMS_SUCCESS;
                        handler.sendMessage(msg);
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeText(PrivacyTermsActivity.this, "获取隐私条款失败", 1500).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.makeText(PrivacyTermsActivity.this, "获取隐私条款出错", 1500).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Only MSG_GET_PRIVACY_TERMS_SUCCESS starts loading; other message codes get just the base
     * handling.
     */
    private BaseHandler handler = new BaseHandler(this){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_GET_PRIVACY_TERMS_SUCCESS){
                loadPrivacyTermsXWalkView();
            }
        }
    };

}
