/*
 * Stand-in for Crosswalk's XWalkCookieManager (the Crosswalk runtime is not served): the members
 * this app calls, handed on to android.webkit.CookieManager, whose cookies XWalkView's WebView
 * uses.
 */
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {
    public XWalkCookieManager() {
    }

    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void removeAllCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
        CookieManager.setAcceptFileSchemeCookies(accept);
    }
}
