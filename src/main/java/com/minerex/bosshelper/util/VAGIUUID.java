/*
 * Returns a device token from app preferences, creating and storing it on the first call. The
 * method is synchronized so that two first calls in one process cannot store different tokens.
 */
package com.minerex.bosshelper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备标识：首次生成后保存在 APP 偏好设置中（清空配置信息时不受影响），之后保持不变
 */
public class VAGIUUID {
	public static synchronized String getDeviceToken(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences(GlobalConfig.APP_PREFS_NAME, Context.MODE_MULTI_PROCESS);
		String token = prefs.getString(GlobalConfig.DEVICE_TOKEN_KEY, "");
		if (StringUtils.isStrEmpty(token)) {
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// With a usable ANDROID_ID the token is a name-based UUID of it, so deriving it again
			// gives the same value; an empty ID, or the one value excluded here, gets a random
			// UUID.
			if (!StringUtils.isStrEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
				token = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
			} else {
				token = UUID.randomUUID().toString();
			}
			prefs.edit().putString(GlobalConfig.DEVICE_TOKEN_KEY, token).commit();
		}
		return token;
	}
}
