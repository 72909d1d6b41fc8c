/*
 * Logout cancels the clock-in reminder alarms whose request codes were saved as a JSON integer
 * list under "AlarmIdList", then deletes that key. It takes the context from
 * GlobalConfig.MAIN_Context and returns at once when that is null or the stored list is empty.
 */
package com.meedoon.smartworker.jni;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.service.CheckNotificationReceiver;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import java.util.List;

/**
 * 与本地库的接口。此处没有本地库，各方法直接用 Java 完成调用方需要的工作。
 */
public class JniInterface {

	/**
	 * 退出登录：取消登录时设置的打卡提醒闹钟（"AlarmIdList" 中的请求码）
	 */
	public static void Logout() {
		// Logout takes no context argument, so it depends on GlobalConfig.MAIN_Context being set
		// beforehand; when it is null, the alarms stay scheduled.
		Context context = GlobalConfig.MAIN_Context;
		if (context == null) {
			return;
		}
		TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(context);
		String alarmIdListStr = settings.getString("AlarmIdList", "");
		if (StringUtils.isStrEmpty(alarmIdListStr)) {
			return;
		}
		try {
			List<Integer> alarmIdList = new Gson().fromJson(alarmIdListStr, new TypeToken<List<Integer>>() {
			}.getType());
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// 与 CheckNotificationReceiver.setAlarm 的 Intent 和标志相同，才能取到同一个 PendingIntent
			Intent intent = new Intent();
			intent.setClass(context, CheckNotificationReceiver.class);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (alarmIdList != null) {
				for (Integer alarmId : alarmIdList) {
					// Each saved request code rebuilds the matching PendingIntent, which
					// AlarmManager needs to find and cancel that alarm.
					am.cancel(PendingIntent.getBroadcast(context, alarmId, intent, flags));
				}
			}
			// This step is reached only when parsing and every cancel succeed; an exception skips
			// it, so the ids stay stored.
			settings.remove("AlarmIdList");
		} catch (Exception e) {
			LogUtils.log("JniInterface", LogUtils.getExceptionString(e));
		}
	}
}
