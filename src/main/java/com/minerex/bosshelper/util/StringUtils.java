package com.minerex.bosshelper.util;

/**
 * 字符串工具
 */
public class StringUtils {
	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	//str 包含 sub；任一为 null 时为 false
	public static boolean contains(String str, String sub) {
		return str != null && sub != null && str.contains(sub);
	}

	//两个字符串相等；两者都为 null 也算相等
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	//显示用文字：null 显示为 ""
	public static String getDisplayStr(String str) {
		return str == null ? "" : str;
	}
}
