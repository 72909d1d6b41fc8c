/*
 * Keeps on/off reminder switches in a private preferences file, one boolean per key and dimension
 * stored under key + "_" + the dimension's enum name, so a key such as "Global" holds three
 * independent switches.
 */
package com.meedoon.smarttalk.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息提醒设置（免打扰、声音、振动），按 key（如 "Global"）分别存储
 */
public class ConfigurationSp {
	private static final String FILE_NAME = "im_configuration";
	private final SharedPreferences sharedPreferences;

	public enum CfgDimension {
		//免打扰
		NOTIFICATION,
		//声音
		SOUND,
		//振动
		VIBRATION
	}

	public ConfigurationSp(Context context) {
		sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 未设置时：免打扰关，声音和振动开
	 */
	public boolean getCfg(String key, CfgDimension dimension) {
		// Example: ("Global", SOUND) reads "Global_SOUND" and falls back to true; ("Global",
		// NOTIFICATION) falls back to false.
		boolean defValue = dimension != CfgDimension.NOTIFICATION;
		return sharedPreferences.getBoolean(key + "_" + dimension.name(), defValue);
	}

	public void setCfg(String key, CfgDimension dimension, boolean value) {
		// commit() writes synchronously before returning. Because the stored name comes from
		// name(), renaming an enum constant would orphan the values already saved.
		sharedPreferences.edit().putBoolean(key + "_" + dimension.name(), value).commit();
	}
}
