package com.minerex.bosshelper.util;

import java.util.Calendar;

/**
 * 日历工具类
 *
 */
public class SpecialCalendar {

	/**
	 * These are overwritten on every call and hold only the latest result.
	 */
	private int daysOfMonth = 0;      	//某月的总天数
	private int dayOfWeek = 0;        	//某月第一天为星期几
	
	//判断是否为闰年的方法，因为2月为闰月，所以每年的月天数是不同的
	public boolean isLeapYear(int year) {
		/**
		 * 详细设计：
		 * 1.被400除尽的，为闰年
		 * 2.被4除尽但被100除不尽的，为闰年
		 * 3.所有整百年。不能被400除尽的，为平年
		 */
		if (year % 100 == 0 && year % 400 == 0) {
			// Example: 2000 is a leap year, 1900 falls through to false, and 2024 is caught by the
			// next branch.
			return true;
		} else if (year % 100 != 0 && year % 4 == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	//根据是否为闰年判断month月的总天数
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		// month is 1-based. Outside 1..12 no case matches, and the previous daysOfMonth is
		// returned, which is 0 on a fresh instance.
		switch (month) {
		case 1:		//1月总天数
		case 3:		//3月总天数
		case 5:		//5月总天数
		case 7:		//7月总天数
		case 8:		//8月总天数
		case 10:		//10月总天数
		case 12:		//12月总天数
			daysOfMonth = 31;
			break;
		case 2:		//2月查询是否为闰年，并设置2月总天数
			if (isLeapyear) {
				daysOfMonth = 29;
			} else {
				daysOfMonth = 28;
			}
			break;
		case 4:		//4月总天数
		case 6:		//6月总天数
		case 9:		//9月总天数
		case 11:		//11月总天数
			daysOfMonth = 30;
			break;
		}
		return daysOfMonth;
	}
	
	//根据年、月返回该月第一天是星期几（周日为0）
	/**
	 * 辅助信息:int型year参数年份，month参数月份，
	 * 一个Calendar的实例，是一个抽象类，并且构造方法为protected
	 * 这说明了Calendar不能像Date一样，通过new实例化
	 * Calendar提供了一个类方法getInstance用于获取Calendar对象，其日历字段已由当前日期和时间初始化
	 **/
	public int getWeekdayOfMonth(int year, int month) {
		Calendar calDay = Calendar.getInstance(); 	//获得一个日历的实例
		// Calendar months are 0-based, hence month - 1. Example: month 3 sets March 1.
		calDay.set(year, month - 1, 1); 	//设置了指定的日历字段set(int year, int month, int date)
		// Example: a month that begins on a Saturday gives 7 - 1 = 6.
		dayOfWeek = calDay.get(Calendar.DAY_OF_WEEK) - 1; 	//.DAY_OF_WEEK当前日期是星期几
		//本来是SUNDAY=1...SATURDAY=7，减1以后sunday即表示0
		return dayOfWeek;
	}
}
