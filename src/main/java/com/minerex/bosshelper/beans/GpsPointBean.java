/*
 * Mutable coordinate pair with public fields; the constructor takes latitude first, then
 * longitude.
 */
package com.minerex.bosshelper.beans;

/**
 * 经纬度点（纬度 m_lat、经度 m_lon），Mars2Earth 的换算结果
 */
public class GpsPointBean {
	public double m_lat;
	public double m_lon;

	public GpsPointBean(double lat, double lon) {
		this.m_lat = lat;
		this.m_lon = lon;
	}
}
