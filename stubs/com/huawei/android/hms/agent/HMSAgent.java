/*
 * Stand-in for the Huawei HMS agent (HMS agent source kit, not served): only the members this app
 * calls. There is no Huawei Mobile Services on this host, so connect, getToken and deleteToken
 * report a failure code to their handler, on the main thread as the agent does.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** Result code for every request: Huawei Mobile Services is not available. */
    private static final int HMS_NOT_AVAILABLE = -1000;

    private HMSAgent() {
    }

    public static void init(Application app) {
    }

    public static void destroy() {
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(HMS_NOT_AVAILABLE);
            }
        });
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(final GetTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(HMS_NOT_AVAILABLE);
                }
            });
        }

        public static void deleteToken(String token, final DeleteTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(HMS_NOT_AVAILABLE);
                }
            });
        }
    }
}
