/*
 * Stand-in for Crosswalk's XWalkPreferences (the Crosswalk runtime is not served): the member and
 * key this app uses. Remote debugging is handed on to WebView's contents debugging, which covers
 * every XWalkView's WebView.
 */
package org.xwalk.core;

import android.webkit.WebView;

public final class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    private XWalkPreferences() {
    }

    public static void setValue(String key, boolean enabled) {
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
