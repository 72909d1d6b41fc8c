/*
 * Starts Service2 whenever any broadcast reaches this receiver, ignoring the intent's action and
 * extras; a refused start is caught and logged instead of thrown.
 */
package com.minerex.bosshelper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minerex.bosshelper.util.LogUtils;

/**
 * 守护进程 :process2 的接收器：拉起同进程的 Service2
 */
public class Receiver2 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// An explicit component intent, so only Service2 is started, in whatever process it is
			// declared for.
			context.startService(new Intent(context, Service2.class));
		} catch (Exception e) {
			// Android 8 起后台不能启动服务
			LogUtils.log("Receiver2", LogUtils.getExceptionString(e));
		}
	}
}
