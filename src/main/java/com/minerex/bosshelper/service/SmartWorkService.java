package com.minerex.bosshelper.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

/**
 * 后台常驻服务
 *
 * Extras: "SynServerTime" (boolean) starts QueryServerTimeIntentService; "FromNativeLocation"
 * (boolean) marks a start from the login flow and is only logged here. A start schedules
 * MyWakefulReceiver every "GPSUploadInterval" seconds (stored at login; none when 0) when no such
 * alarm is pending or the interval has changed. While it runs, the battery broadcast's "level" and
 * "scale" are stored for the check records.
 */
public class SmartWorkService extends Service {
	//上次设定闹钟时的上传间隔（秒）
	private static int armedInterval;

	//电池广播：level、scale 存入 Tray（打卡时上报电量用）
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TrayPreferencesUtil tray = TrayPreferencesUtil.getInstance(context);
			tray.putInt("level", intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
			tray.putInt("scale", intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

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
		int interval = TrayPreferencesUtil.getInstance(this).getInt("GPSUploadInterval", 0);
		Intent alarm = new Intent(this, MyWakefulReceiver.class).putExtra("isRegisterProximitySensor", true);
		if (interval > 0 && (interval != armedInterval || PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_NO_CREATE) == null)) {
			armedInterval = interval;
			((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000L,
					interval * 1000L, PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
