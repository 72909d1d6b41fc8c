/*
 * Singleton that keeps the last successful message-server login (name and password MD5) in a
 * private preferences file. Nothing works until init supplies a Context: before that, setLoginInfo
 * and clearLoginInfo do nothing and getLoginIdentity returns null. Identities come back as
 * immutable SpLoginIdentity values, and only a complete pair counts as one.
 */
package com.meedoon.smarttalk.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 消息服务器最近一次成功登录的身份，退出登录时清除
 */
public class LoginSp {
	private static final String FILE_NAME = "im_login";
	private static final String KEY_LOGIN_NAME = "loginName";
	private static final String KEY_PWD = "pwd";
	/**
	 * Created lazily by instance(); sharedPreferences stays null until init runs.
	 */
	private static LoginSp instance;
	private SharedPreferences sharedPreferences;

	public static synchronized LoginSp instance() {
		if (instance == null) {
			instance = new LoginSp();
		}
		return instance;
	}

	public void init(Context context) {
		sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @param loginName 登录名
	 * @param pwd 密码的 MD5
	 */
	public void setLoginInfo(String loginName, String pwd) {
		if (sharedPreferences == null) {
			return;
		}
		// Both keys go into one editor, so they are stored together by a single commit.
		sharedPreferences.edit().putString(KEY_LOGIN_NAME, loginName).putString(KEY_PWD, pwd).commit();
	}

	public void clearLoginInfo() {
		if (sharedPreferences == null) {
			return;
		}
		sharedPreferences.edit().remove(KEY_LOGIN_NAME).remove(KEY_PWD).commit();
	}

	/**
	 * @return 存储的身份，没有时为 null
	 */
	public SpLoginIdentity getLoginIdentity() {
		if (sharedPreferences == null) {
			return null;
		}
		String loginName = sharedPreferences.getString(KEY_LOGIN_NAME, null);
		String pwd = sharedPreferences.getString(KEY_PWD, null);
		// A pair with only one key present is treated the same as no stored identity.
		if (loginName == null || pwd == null) {
			return null;
		}
		return new SpLoginIdentity(loginName, pwd);
	}

	/**
	 * Immutable snapshot returned by getLoginIdentity; it does not follow later changes to the
	 * file.
	 */
	public static class SpLoginIdentity {
		private final String loginName;
		private final String pwd;

		public SpLoginIdentity(String loginName, String pwd) {
			this.loginName = loginName;
			this.pwd = pwd;
		}

		public String getLoginName() {
			return loginName;
		}

		public String getPwd() {
			return pwd;
		}
	}
}
