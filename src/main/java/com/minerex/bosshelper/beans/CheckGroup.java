/*
 * Holds the attendance group from the login response in read-only fields. checkType is an Integer,
 * so a missing value stays null instead of looking like fixed time (0). For fixed time, onduty and
 * offwork are minutes of the day; for example, 540 is 09:00.
 */
package com.minerex.bosshelper.beans;

import java.util.List;

/**
 * 考勤组（登录应答 "CheckGroup"）：groupType 1 为排班；checkType 0 为固定时间，1 为弹性时间；
 * 时间为一天中的分钟数；workweek 每一位对应周一到周日，'0' 为工作日
 */
public class CheckGroup {
	private int groupType;
	private Integer checkType;
	private int onduty;
	private int offwork;
	private String workweek;
	private List<FlexibleCheckWorktime> flexibleCheckWorktimes;

	public int getGroupType() { return groupType; }
	public Integer getCheckType() { return checkType; }
	public int getOnduty() { return onduty; }
	public int getOffwork() { return offwork; }
	public String getWorkweek() { return workweek; }
	public List<FlexibleCheckWorktime> getFlexibleCheckWorktimes() { return flexibleCheckWorktimes; }
}
