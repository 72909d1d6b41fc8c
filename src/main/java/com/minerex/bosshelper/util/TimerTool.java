package com.minerex.bosshelper.util;

import java.text.DecimalFormat;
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
}
