/*
 * Logs its creation to a file and sends an explicit broadcast to AlarmTaskReceiver; onBind returns
 * null, so it can only be started, not bound.
 */
package com.minerex.bosshelper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meedoon.smartworker.jni.AlarmTaskReceiver;
import com.minerex.bosshelper.util.FileLog;

public class Service1 extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        FileLog.writeLog(Service1.this, "Service1 onCreate");
        Intent i = new Intent();
        i.setClass(this, AlarmTaskReceiver.class);
        sendBroadcast(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
