/*
 * Stand-in for Crosswalk's XWalkResourceClient (the Crosswalk runtime is not served): the
 * constructor and the two callbacks this app overrides. XWalkView calls them from its WebView's
 * navigation and page-finished events. By default a link loads in the view itself.
 */
package org.xwalk.core;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    /** Returns true when the app has handled the link itself and the view must not load it. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onLoadFinished(XWalkView view, String url) {
    }
}
