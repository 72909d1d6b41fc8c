/*
 * Stand-in for Crosswalk's XWalkUIClient (the Crosswalk runtime is not served): the constructor
 * this app calls. The app overrides none of its callbacks, so the view's WebView keeps the
 * framework's default page UI handling.
 */
package org.xwalk.core;

public class XWalkUIClient {
    public XWalkUIClient(XWalkView view) {
    }
}
