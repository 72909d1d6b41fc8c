/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry): only the
 * members this app calls. This host sends no analytics, so page visits are not reported.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
