/*
 * Defines a circular area: the centre is (lat, lon) and checkradius is in meters, so 200 covers
 * 200 m around the centre.
 */
package com.minerex.bosshelper.beans;

/**
 * 考勤地点（queryCheckEnable 应答 "checkPlaceList"）：WGS-84 经纬度，checkradius 为半径（米）
 */
public class CheckPlace {
	private String name;
	private double lat;
	private double lon;
	private double checkradius;

	public String getName() { return name; }
	public double getLat() { return lat; }
	public double getLon() { return lon; }
	public double getCheckradius() { return checkradius; }
}
