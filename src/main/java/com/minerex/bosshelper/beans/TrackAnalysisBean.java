/*
 * Analysed track point whose position and flag are fixed by the constructor and have no setters.
 */
package com.minerex.bosshelper.beans;

/**
 * 轨迹分析点：flag 0 普通点，1 起点，2 终点，3 停留点
 */
public class TrackAnalysisBean {
	private double lat;
	private double lon;
	private int flag;

	public TrackAnalysisBean(double lat, double lon, int flag) {
		this.lat = lat;
		this.lon = lon;
		this.flag = flag;
	}

	public double getLat() { return lat; }
	public double getLon() { return lon; }
	public int getFlag() { return flag; }
}
