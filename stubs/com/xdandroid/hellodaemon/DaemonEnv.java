/*
 * Stand-in for HelloDaemon's DaemonEnv (not served by any registry): the member this app calls.
 * It keeps the app's keep-alive service and its wake-up interval; the app starts that service
 * itself right after, and this host adds no watchdog of its own.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;

public final class DaemonEnv {
    private static Context app;
    private static Class<? extends Service> serviceClass;
    private static Integer wakeUpInterval;

    private DaemonEnv() {
    }

    public static void initialize(Context context, Class<? extends Service> serviceClass, Integer wakeUpInterval) {
        DaemonEnv.app = context.getApplicationContext();
        DaemonEnv.serviceClass = serviceClass;
        DaemonEnv.wakeUpInterval = wakeUpInterval;
    }
}
