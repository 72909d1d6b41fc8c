/*
 * Passes each received broadcast to the callbacks held in a static list. It runs them on a new
 * thread, while goAsync keeps the broadcast pending until all of them have returned.
 */
package com.minerex.bosshelper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推送消息接收：把收到的 Intent（action "action.updateToken" 带同名的 token 附加值，
 * action "action.updateUI" 带 "log"）交给登记的回调。回调在后台线程执行，可以直接访问网络。
 */
public class HuaweiPushRevicer extends BroadcastReceiver {
	/**
	 * Copy-on-write, so callbacks can register or unregister while the worker thread iterates.
	 */
	private static final List<IPushCallback> pushCallbacks = new CopyOnWriteArrayList<IPushCallback>();

	public interface IPushCallback {
		void onReceive(Intent intent);
	}

	public static void registerPushCallback(IPushCallback callback) {
		// A callback already present (by equals) is not added twice.
		if (callback != null && !pushCallbacks.contains(callback)) {
			pushCallbacks.add(callback);
		}
	}

	public static void unRegisterPushCallback(IPushCallback callback) {
		pushCallbacks.remove(callback);
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		if (pushCallbacks.isEmpty()) {
			return;
		}
		final PendingResult pendingResult = goAsync();
		new Thread() {
			@Override
			public void run() {
				try {
					for (IPushCallback callback : pushCallbacks) {
						callback.onReceive(intent);
					}
				} finally {
					// In finally, so the broadcast is finished even if a callback throws.
					if (pendingResult != null) {
						pendingResult.finish();
					}
				}
			}
		}.start();
	}
}
