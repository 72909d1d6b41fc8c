package com.minerex.bosshelper.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegexUtils {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

	//手机号码：11 位，1 开头
	public static boolean checkMobile(String str) {
		return str != null && MOBILE.matcher(str).matches();
	}

	public static boolean checkEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}
}
