/*
 * Stand-in for Crosswalk's XWalkView (the Crosswalk runtime is not served): an XML-inflatable
 * view that holds an android.webkit.WebView and hands loading, JavaScript interfaces and calls,
 * and the page history on to it. Only the members this app calls. Like Crosswalk, it runs JavaScript and DOM storage and reads local files (the
 * unzipped H5 pages) without further settings.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {
    private final WebView webView;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setResourceClient(new XWalkResourceClient(this));
    }

    public void setUIClient(XWalkUIClient client) {
        webView.setWebChromeClient(new WebChromeClient());
    }

    /** Hands the WebView's link navigations and finished pages on to the client. */
    public void setResourceClient(final XWalkResourceClient client) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(XWalkView.this, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Lets the page call the object's methods marked with JavascriptInterface under this name. */
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(webView);
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    public void onDestroy() {
        webView.destroy();
    }
}
