/*
 * Checks the pending H5 hotfix stored as JSON under "HotfixConfig" and blanks it when it cannot be
 * installed. The config is kept only if it parses, its localPath names an existing regular file,
 * its version1 equals the installed HotfixVersion1 and its version2 is strictly greater than
 * HotfixVersion2. Anything else, including a JSON parse failure, clears it.
 */
package com.meedoon.smartworker.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.beans.H5HotfixConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import java.io.File;

/**
 * 登录后检查已下载、待安装的 H5 热更新（存于 "HotfixConfig"）：
 * 其 zip 已不在，或版本不比已装的 HotfixVersion1/2 新时清除，免得 TabMainActivity 提示一个装不上的更新
 */
public class HotfixReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(context);
		String hotfixConfigStr = settings.getString("HotfixConfig", "");
		if (StringUtils.isStrEmpty(hotfixConfigStr)) {
			return;
		}
		H5HotfixConfig config = null;
		try {
			// A parse failure leaves config null, which the usable test below treats as stale.
			config = new Gson().fromJson(hotfixConfigStr, new TypeToken<H5HotfixConfig>() {
			}.getType());
		} catch (Exception e) {
			LogUtils.log("HotfixReceiver", LogUtils.getExceptionString(e));
		}
		int version1 = settings.getInt("HotfixVersion1", 0);
		int version2 = settings.getInt("HotfixVersion2", 0);
		// Example: with installed versions 3 and 5, a config of 3 and 6 whose zip exists is kept,
		// while 3 and 5, 4 and 6, or a deleted zip are cleared.
		boolean usable = config != null
				&& config.getLocalPath() != null && new File(config.getLocalPath()).isFile()
				&& config.getVersion1() == version1 && config.getVersion2() > version2;
		if (!usable) {
			settings.putString("HotfixConfig", "");
			LogUtils.log("HotfixReceiver", "stale hotfix config cleared");
		}
	}
}
