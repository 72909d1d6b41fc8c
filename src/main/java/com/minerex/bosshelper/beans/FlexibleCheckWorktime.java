/*
 * One flexible work period; for example, onduty 510 and offwork 1050 mean 08:30 to 17:30.
 */
package com.minerex.bosshelper.beans;

/**
 * 弹性考勤的一段上下班时间（一天中的分钟数）
 */
public class FlexibleCheckWorktime {
	private int onduty;
	private int offwork;

	public int getOnduty() { return onduty; }
	public int getOffwork() { return offwork; }
}
