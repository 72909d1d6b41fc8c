/*
 * On creation it writes a line to the file log, then sends one explicit broadcast to
 * AlarmTaskReceiver; binding is refused, since onBind returns null.
 */
package com.minerex.bosshelper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meedoon.smartworker.jni.AlarmTaskReceiver;
import com.minerex.bosshelper.util.FileLog;

/**
 * 守护进程 :process2 的服务，与 :process1 的 Service1 成对：启动时触发一次 AlarmTaskReceiver
 */
public class Service2 extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		FileLog.writeLog(Service2.this, "Service2 onCreate");
		Intent i = new Intent();
		// The intent has no action or extras; the class alone routes it, so only AlarmTaskReceiver
		// gets it.
		i.setClass(this, AlarmTaskReceiver.class);
		sendBroadcast(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
