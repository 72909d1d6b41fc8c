package com.minerex.bosshelper.beans;

/**
 * 一个经纬度点（Mars2Earth 的换算结果）
 */
public class GpsPointBean {
	public double m_lat;
	public double m_lon;

	public GpsPointBean(double lat, double lon) {
		m_lat = lat;
		m_lon = lon;
	}
}
