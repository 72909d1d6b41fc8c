package com.minerex.bosshelper.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、无声调），用于通讯录按拼音和首字母搜索；非汉字原样保留
 */
public class PinYin4j {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	//全拼，如 "张三" 为 "zhangsan"
	public static String getPinYin(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin == null ? String.valueOf(c) : pinyin);
		}
		return sb.toString();
	}

	//首字母，如 "张三" 为 "zs"
	public static String getPinYinHeadChar(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin == null ? c : pinyin.charAt(0));
		}
		return sb.toString();
	}

	//一个汉字的第一个读音，非汉字为 null
	private static String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
