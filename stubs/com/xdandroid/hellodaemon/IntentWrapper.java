/*
 * Stand-in for HelloDaemon's IntentWrapper (not served by any registry): the member this app
 * calls. The library walks the user through the phone maker's keep-alive whitelists; this host has
 * no maker screens, so only Android's own one is offered: when the app is not yet exempt from
 * battery optimisation, the system's battery optimisation settings are opened.
 */
package com.xdandroid.hellodaemon;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public final class IntentWrapper {
    private IntentWrapper() {
    }

    public static void whiteListMatters(Activity activity, String reason) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            return;
        }
        try {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // No settings screen for it on this phone: nothing to offer.
        }
    }
}
