package com.minerex.bosshelper.beans;

/**
 * 定位主设置：type 见 LocationConfig.TYPE_*，workweek 每一位对应周一到周日（'0' 为定位日），
 * locInterval 为上传间隔
 */
public class LocationConfigLogPO {
	private int type;
	private String workweek;
	private int locInterval;

	public int getType() { return type; }
	public String getWorkweek() { return workweek; }
	public int getLocInterval() { return locInterval; }
}
