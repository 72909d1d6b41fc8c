/*
 * Holds one employee's attendance for one date string. signIn and signOut are separate codes for
 * the two punches, and isOvertime, isTrip and isVacation are int flags for that day.
 */
package com.minerex.bosshelper.beans;

/**
 * 员工一天的考勤（GetCheckReportEveryDay 应答 "RecordList"）：signIn/signOut 为状态码；isHoliday 1 节假日 2 休息日
 */
public class PersonCheckBean {
	private String date;
	private int signIn;
	private int signOut;
	private int isHoliday;
	private int isOvertime;
	private int isTrip;
	private int isVacation;

	public String getDate() { return date; }
	public int getSignIn() { return signIn; }
	public int getSignOut() { return signOut; }
	public int getIsHoliday() { return isHoliday; }
	public int getIsOvertime() { return isOvertime; }
	public int getIsTrip() { return isTrip; }
	public int getIsVacation() { return isVacation; }
}
