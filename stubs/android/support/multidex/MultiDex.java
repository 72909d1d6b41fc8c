/*
 * Stand-in for the support library's MultiDex (not served as a jar): the member this app calls.
 * The app calls it only below API 21; from API 21 on the runtime loads every dex file itself, so
 * there is nothing to install here.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
