/*
 * One location period in minutes of the day; for example, 480 to 1080 is 08:00 to 18:00.
 */
package com.minerex.bosshelper.beans;

/**
 * 一段定位时间（一天中的分钟数）
 */
public class LocationConfigTimePO {
	private int onduty;
	private int offwork;

	public int getOnduty() { return onduty; }
	public int getOffwork() { return offwork; }
}
