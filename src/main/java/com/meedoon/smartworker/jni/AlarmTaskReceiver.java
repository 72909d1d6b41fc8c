/*
 * Starts SmartWorkService on each broadcast, but only while the stored "IsLogined" flag is true,
 * so scheduled wake-ups do nothing before login or after logout.
 */
package com.meedoon.smartworker.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minerex.bosshelper.service.SmartWorkService;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

/**
 * 定时任务的接收器：MyJobService、StartServiceWorker 和守护服务定时发来广播，
 * 用户已登录时拉起后台服务 SmartWorkService
 */
public class AlarmTaskReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing key reads as false, so a fresh install counts as logged out.
		if (!TrayPreferencesUtil.getInstance(context).getBoolean("IsLogined", false)) {
			return;
		}
		try {
			context.startService(new Intent(context, SmartWorkService.class));
		} catch (Exception e) {
			// Android 8 起后台不能启动服务
			LogUtils.log("AlarmTaskReceiver", LogUtils.getExceptionString(e));
		}
	}
}
