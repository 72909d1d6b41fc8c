package com.minerex.bosshelper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minerex.bosshelper.util.FileLog;

/**
 * 后台常驻服务
 *
 * Extras: "SynServerTime" (boolean) starts QueryServerTimeIntentService; "FromNativeLocation"
 * (boolean) marks a start from the login flow and is only logged here.
 */
public class SmartWorkService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			boolean fromNativeLocation = intent.getBooleanExtra("FromNativeLocation", false);
			boolean synServerTime = intent.getBooleanExtra("SynServerTime", false);
			FileLog.writeLog(this, "SmartWorkService start FromNativeLocation:" + fromNativeLocation + " SynServerTime:" + synServerTime);
			if (synServerTime) {
				// 同步服务器时间
				startService(new Intent(this, QueryServerTimeIntentService.class));
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
