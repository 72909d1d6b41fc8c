package com.minerex.bosshelper.util;

/**
 * 字符串工具
 */
public class StringUtils {
	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
