package com.minerex.bosshelper.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具，时间戳以秒为单位
 */
public class TimerTool {
	private static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

	//当前时间戳
	public static int GetCurrentTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	//本机当前时间戳
	public static int GetTimeStamp() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	//时间戳转为 yyyy-MM-dd HH:mm
	public static String ConverTimeStamp(int timeStamp) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeStamp * 1000L));
	}

	//时间戳转为 yyyy-MM-dd（日报日期）
	public static String ConverTimeStamp2(int timeStamp) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeStamp * 1000L));
	}

	//一天中的分钟数转为 HH:mm，如 510 为 08:30
	public static String getCheckTimeFormat(int minutes) {
		DecimalFormat df = new DecimalFormat("00");
		return df.format(minutes / 60) + ":" + df.format(minutes % 60);
	}

	//工作日显示文字：每一位对应周一到周日，'0' 为工作日，如 "0000011" 为 "周一 周二 周三 周四 周五"
	public static String getWorkWeekDisplayText(String workWeek) {
		if (workWeek == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < workWeek.length() && i < WEEK_DAYS.length; i++) {
			if (workWeek.charAt(i) == '0') {
				if (sb.length() > 0)
					sb.append(" ");
				sb.append("周").append(WEEK_DAYS[i]);
			}
		}
		return sb.toString();
	}

	//今天零点的时间戳
	public static int GetTodayBegin() {
		return getDate(GetCurrentTime());
	}

	//时间戳所在那天零点的时间戳
	public static int getDate(int timeStamp) {
		return parse("yyyy-MM-dd", format("yyyy-MM-dd", timeStamp));
	}

	//时间戳转为 HH:mm
	public static String ConverTimeStamp11(int timeStamp) {
		return format("HH:mm", timeStamp);
	}

	//时长（秒）转为文字，如 3900 为 "1小时5分钟"，50 为 "0分钟"
	public static String GetTimePeriod(int seconds) {
		int minutes = seconds / 60;
		if (minutes >= 60)
			return minutes / 60 + "小时" + minutes % 60 + "分钟";
		return minutes + "分钟";
	}

	//时间戳转为 yyyy-MM-dd HH:mm（GetTimeStampFromString2 可解析回来）
	public static String ConverTimeStamp4(int timeStamp) {
		return format("yyyy-MM-dd HH:mm", timeStamp);
	}

	//时间戳转为 yyyy-MM-dd
	public static String ConverTimeStamp5(int timeStamp) {
		return format("yyyy-MM-dd", timeStamp);
	}

	//时间戳转为 HH:mm:ss
	public static String ConverTimeStamp9(int timeStamp) {
		return format("HH:mm:ss", timeStamp);
	}

	//yyyy-MM-dd HH:mm 转为时间戳，无法解析时为 0
	public static int GetTimeStampFromString2(String str) {
		return parse("yyyy-MM-dd HH:mm", str);
	}

	//yyyy-MM-dd 转为当天零点的时间戳，无法解析时为 0
	public static int GetTimeStampFromString3(String str) {
		return parse("yyyy-MM-dd", str);
	}

	//今天的日期 yyyy-MM-dd
	public static String GetTimeString3() {
		return format("yyyy-MM-dd", GetCurrentTime());
	}

	private static String format(String pattern, int timeStamp) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeStamp * 1000L));
	}

	private static int parse(String pattern, String str) {
		if (str == null)
			return 0;
		try {
			return (int) (new SimpleDateFormat(pattern, Locale.CHINA).parse(str).getTime() / 1000);
		} catch (ParseException e) {
			return 0;
		}
	}
}
