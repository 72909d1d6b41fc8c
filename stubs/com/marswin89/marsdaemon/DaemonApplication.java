/*
 * Stand-in for MarsDaemon's DaemonApplication (not served by any registry). The real library
 * starts a native watchdog between two extra processes; this host has no such daemon, so the
 * configuration the app gives is kept and nothing native is started. attachBaseContext hands on
 * to the app's attachBaseContextByDaemon, as the library does.
 */
package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

public abstract class DaemonApplication extends Application {
    private DaemonConfigurations daemonConfigurations;

    protected abstract DaemonConfigurations getDaemonConfigurations();

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        daemonConfigurations = getDaemonConfigurations();
        attachBaseContextByDaemon(base);
    }

    public void attachBaseContextByDaemon(Context base) {
    }
}
