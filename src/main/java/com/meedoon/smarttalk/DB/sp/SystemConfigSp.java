/*
 * Singleton store of string settings keyed by SysCfgDimension name, in its own private preferences
 * file. Until init supplies a Context, reads return the default and writes are dropped.
 */
package com.meedoon.smarttalk.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息模块的系统设置，存于 SharedPreferences
 */
public class SystemConfigSp {
	private static final String FILE_NAME = "im_system_config";
	private static SystemConfigSp instance;
	private SharedPreferences sharedPreferences;

	public enum SysCfgDimension {
		//取消息服务器地址的 HTTP 地址
		LOGINSERVER
	}

	public static synchronized SystemConfigSp instance() {
		if (instance == null) {
			instance = new SystemConfigSp();
		}
		return instance;
	}

	public void init(Context context) {
		sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return 存储的值，未设置或尚未 init 时为 ""
	 */
	public String getStrConfig(SysCfgDimension dimension) {
		if (sharedPreferences == null) {
			return "";
		}
		// The key is the enum's name(), e.g. "LOGINSERVER". IMLoginManager uses this value as the
		// URL for the server-address request. An unset value makes building that request throw,
		// which ends the login with REQ_MSG_SERVER_ADDRS_FAILED.
		return sharedPreferences.getString(dimension.name(), "");
	}

	public void setStrConfig(SysCfgDimension dimension, String value) {
		if (sharedPreferences == null) {
			return;
		}
		sharedPreferences.edit().putString(dimension.name(), value).commit();
	}
}
