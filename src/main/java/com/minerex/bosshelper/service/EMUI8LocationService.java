/*
 * Does the same location work as LocationService, but first promotes itself to a foreground
 * service with a low-importance notification and then hands the start to the parent.
 */
package com.minerex.bosshelper.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.minerex.bosshelper.R;

/**
 * EMUI 8 上的后台定位：EMUI 8 很快停掉后台服务，所以定位期间作为前台服务运行（通知 "正在定位"），其余同 LocationService。
 */
public class EMUI8LocationService extends LocationService {
	private static final int NOTIFICATION_ID = 1003;
	private static final String CHANNEL_ID = "location";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.msg_icon).setContentTitle(getString(R.string.app_name)).setContentText("正在定位");
		// Called before super.onStartCommand, which may call stopSelf at once when locating is not
		// allowed; the notification goes away when the service is destroyed.
		startForeground(NOTIFICATION_ID, builder.build());
		return super.onStartCommand(intent, flags, startId);
	}
}
