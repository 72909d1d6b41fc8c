/*
 * Stand-in for ShortcutBadger (not served as a jar): the member this app calls. The library
 * talks to each phone maker's launcher to show a count on the app icon; this host has no such
 * launcher, so no badge is shown.
 */
package me.leolin.shortcutbadger;

import android.content.Context;

public final class ShortcutBadger {
    private ShortcutBadger() {
    }

    public static void applyCount(Context context, int badgeCount) {
    }
}
