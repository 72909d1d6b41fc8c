/*
 * Stand-in for MarsDaemon's DaemonConfigurations (not served by any registry): the two daemon
 * process configurations and the listener, as this app builds them. They are only kept: this
 * host starts no daemon processes (see DaemonApplication).
 */
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {
    private final DaemonConfiguration persistentConfig;
    private final DaemonConfiguration daemonAssistantConfig;
    private final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
            DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.daemonAssistantConfig = daemonAssistantConfig;
        this.listener = listener;
    }

    public static class DaemonConfiguration {
        private final String processName;
        private final String serviceName;
        private final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDaed();
    }
}
