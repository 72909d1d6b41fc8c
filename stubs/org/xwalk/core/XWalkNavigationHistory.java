/*
 * Stand-in for Crosswalk's XWalkNavigationHistory (the Crosswalk runtime is not served): the page
 * history of an XWalkView, handed on to its android.webkit.WebView's history. Only the members
 * this app calls.
 */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {
    public enum Direction {
        BACKWARD, FORWARD
    }

    private final WebView webView;

    XWalkNavigationHistory(WebView webView) {
        this.webView = webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /** Moves the given number of pages back or forward in the history. */
    public void navigate(Direction direction, int steps) {
        webView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }
}
