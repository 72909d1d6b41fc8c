/*
 * Read-only attendance schedule for one employee, with no setters; the work day runs from onduty
 * to offWork minutes, e.g. 540 to 1080 is 9:00 to 18:00.
 */
package com.minerex.bosshelper.beans;

/**
 * 员工考勤时间（GetAllUserWorkTime 应答 "RecordList"）：onduty/offWork 为一天中的分钟数；workWeek 每一位对应周一到周日，'0' 为工作日
 */
public class UserTimeBean {
	private int userID;
	private String name;
	private String workWeek;
	private int onduty;
	private int offWork;

	public int getUserID() { return userID; }
	public String getName() { return name; }
	public String getWorkWeek() { return workWeek; }
	public int getOnduty() { return onduty; }
	public int getOffWork() { return offWork; }
}
