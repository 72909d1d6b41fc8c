/*
 * One point of a day's track timeline; its type decides which fields matter. Stay and move points
 * use starttime and endtime, and move points also use mileage. Most fields have setters, so points
 * can be built or adjusted on the device. battery, gpsState and address have only getters.
 */
package com.minerex.bosshelper.beans;

/**
 * 轨迹上的一个点（WGS-84）。type：0 起点，1 终点，2 普通点，3 停留（starttime~endtime），4 移动（starttime~endtime，
 * mileage 千米），5 打卡点，6/7 下班分界，8 离线点，9 恢复在线点。gpsState 1 为 GPS 开启
 */
public class TrackTimelinePointInfo {
	private double lat;
	private double lon;
	private int type;
	private int timestamp;
	private int time;
	private int starttime;
	private int endtime;
	/**
	 * Stored as float kilometers, so 2.5 means 2,500 m moved.
	 */
	private float mileage;
	private int battery;
	private int gpsState;
	private String address;

	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLon() { return lon; }
	public void setLon(double lon) { this.lon = lon; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getTimestamp() { return timestamp; }
	public void setTimestamp(int timestamp) { this.timestamp = timestamp; }
	public int getTime() { return time; }
	public void setTime(int time) { this.time = time; }
	public int getStarttime() { return starttime; }
	public void setStarttime(int starttime) { this.starttime = starttime; }
	public int getEndtime() { return endtime; }
	public void setEndtime(int endtime) { this.endtime = endtime; }
	public float getMileage() { return mileage; }
	public void setMileage(float mileage) { this.mileage = mileage; }
	public int getBattery() { return battery; }
	public int getGpsState() { return gpsState; }
	public String getAddress() { return address; }
}
