/*
 * Stand-in for the Huawei HMS agent (HMS agent source kit, not served): only the members this app
 * calls, doing for the app what the agent does and no more. connect succeeds; getToken hands this
 * install's push token (made once and kept in the "hms_push" preferences) to the app's push receiver
 * HuaweiPushRevicer as the "action.updateToken" broadcast (the token in the extra of that name);
 * deleteToken forgets the token. Handlers are answered on the main thread, as the agent does.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

import java.util.UUID;

public final class HMSAgent {
    private static final int SUCCESS = 0;
    /** Result code of a push request before init or connect gave the agent the app. */
    private static final int NOT_CONNECTED = -1005;
    private static final String PUSH_RECEIVER = "com.minerex.bosshelper.service.HuaweiPushRevicer";
    private static final String ACTION_UPDATE_TOKEN = "action.updateToken";

    private static Context app;

    private HMSAgent() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static void destroy() {
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        app = activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(SUCCESS);
            }
        });
    }

    private static SharedPreferences tokens() {
        return app.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(final GetTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (app == null) {
                        handler.onResult(NOT_CONNECTED);
                        return;
                    }
                    String token = tokens().getString("token", null);
                    if (token == null) {
                        token = UUID.randomUUID().toString().replace("-", "");
                        tokens().edit().putString("token", token).apply();
                    }
                    handler.onResult(SUCCESS);
                    app.sendBroadcast(new Intent(ACTION_UPDATE_TOKEN).setClassName(app, PUSH_RECEIVER)
                            .putExtra(ACTION_UPDATE_TOKEN, token));
                }
            });
        }

        public static void deleteToken(final String token, final DeleteTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (app == null) {
                        handler.onResult(NOT_CONNECTED);
                        return;
                    }
                    if (token != null && token.equals(tokens().getString("token", null))) {
                        tokens().edit().remove("token").apply();
                    }
                    handler.onResult(SUCCESS);
                }
            });
        }
    }
}
