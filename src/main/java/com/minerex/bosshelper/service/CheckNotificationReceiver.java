/*
 * Schedules weekly clock-in and clock-out reminders with AlarmManager and shows a notification
 * when each one fires. setAlarm finds the next matching weekday and time, converts it to the alarm
 * type's clock, and registers a broadcast to this receiver tagged with the reminder kind.
 * onReceive checks the login flag, then posts a notification that opens the app.
 */
package com.minerex.bosshelper.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import java.util.Calendar;

/**
 * 上下班打卡提醒：每周重复的闹钟，到时发出通知
 */
public class CheckNotificationReceiver extends BroadcastReceiver {
	private static final String EXTRA_KIND = "CheckKind";
	private static final String CHANNEL_ID = "check_remind";
	/**
	 * Notification IDs are 1100 for clock-in and 1101 for clock-out, so a new reminder replaces
	 * any still-shown one of the same kind.
	 */
	private static final int NOTIFY_ID_BASE = 1100;

	/**
	 * 设置每周重复的打卡提醒。闹钟的 Intent 只有目标类，不带 action，所以用同一 requestCode
	 * 建的 PendingIntent（如 LoginActivity.configCheckAlarm 中的）可以取消它。
	 *
	 * @param type AlarmManager 的闹钟类型（如 2 = ELAPSED_REALTIME_WAKEUP），首次触发时间按该类型的时钟给出
	 * @param hour 时
	 * @param minute 分
	 * @param requestCode PendingIntent 的请求码
	 * @param weekday 1 周一 … 7 周日，与工作周字符串的位次相同
	 * @param kind 0 上班，1 下班
	 */
	public static void setAlarm(Context context, int type, int hour, int minute, int requestCode, int weekday, int kind) {
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Calendar: 周日 1，周一 2 … 周六 7
		int dayOfWeek = weekday % 7 + 1;
		// Steps one day at a time until the weekday matches and the time is strictly after now,
		// taking at most seven steps; e.g. on Monday at 10:00, a Monday 9:00 alarm lands on next
		// Monday.
		while (calendar.get(Calendar.DAY_OF_WEEK) != dayOfWeek || calendar.getTimeInMillis() <= now) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		long triggerAt = calendar.getTimeInMillis();
		if (type == AlarmManager.ELAPSED_REALTIME || type == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
			// Elapsed-time alarms need a value on the boot clock, so the wall-clock distance is
			// added to elapsedRealtime; a trigger two hours away becomes elapsedRealtime() +
			// 7,200,000.
			triggerAt = SystemClock.elapsedRealtime() + (triggerAt - now);
		}

		Intent intent = new Intent();
		intent.setClass(context, CheckNotificationReceiver.class);
		intent.putExtra(EXTRA_KIND, kind);
		// Extras are ignored when PendingIntents are matched, so the same requestCode returns the
		// existing one with its kind updated, and setRepeating replaces that alarm rather than
		// adding a second.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(type, triggerAt, AlarmManager.INTERVAL_DAY * 7, pi);
		LogUtils.log("CheckNotificationReceiver", "setAlarm " + requestCode + " weekday:" + weekday + " " + hour + ":" + minute + " kind:" + kind);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 已退出登录时不提醒
		if (!TrayPreferencesUtil.getInstance(context).getBoolean("IsLogined", false)) {
			return;
		}
		// A missing extra falls back to 0, the clock-in text.
		int kind = intent.getIntExtra(EXTRA_KIND, 0);
		String text = context.getString(kind == 1 ? R.string.check_out_remind : R.string.check_in_remind);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.check_remind_channel_name), NotificationManager.IMPORTANCE_HIGH);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
			// Without channels, sound, vibration and lights come from these defaults.
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Without a launch intent the notification is still shown, but with no tap action.
		if (launchIntent != null) {
			// Using kind as the requestCode keeps the clock-in and clock-out tap intents apart.
			builder.setContentIntent(PendingIntent.getActivity(context, kind, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		nm.notify(NOTIFY_ID_BASE + kind, builder.build());
	}
}
