/*
 * Mutable overtime record: every field has a plain getter and setter with no checks, so values
 * such as an endTime before startTime or an unknown statement pass through unchanged. All its
 * fields are primitives or Strings, so the whole object can be serialized as one unit.
 */
package com.minerex.bosshelper.beans;

import java.io.Serializable;

/**
 * 加班记录（列表与详情页之间传递）
 */
public class WorkBean implements Serializable {
	/**
	 * Fixed version ID, so adding a field later does not make previously serialized instances fail
	 * with an ID mismatch.
	 */
	private static final long serialVersionUID = 1L;
	private int overtimeID;
	private int userID;
	private String name;
	private String address;
	private int createTime;
	private int startTime;
	private int endTime;
	private String feedback;
	/**
	 * The coordinates are a pair of doubles kept beside the address text, and each has its own
	 * setter, so nothing ties them to the address or to each other.
	 */
	private double overWorkLat;
	private double overWorkLon;
	private String reason;
	private int statement;
	/**
	 * A double, so partial hours fit, e.g. 1.5 for an hour and a half.
	 */
	private double workHour;

	public int getOvertimeID() { return overtimeID; }
	public void setOvertimeID(int overtimeID) { this.overtimeID = overtimeID; }
	public int getUserID() { return userID; }
	public void setUserID(int userID) { this.userID = userID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public int getCreateTime() { return createTime; }
	public void setCreateTime(int createTime) { this.createTime = createTime; }
	public int getStartTime() { return startTime; }
	public void setStartTime(int startTime) { this.startTime = startTime; }
	public int getEndTime() { return endTime; }
	public void setEndTime(int endTime) { this.endTime = endTime; }
	public String getFeedback() { return feedback; }
	public void setFeedback(String feedback) { this.feedback = feedback; }
	public double getOverWorkLat() { return overWorkLat; }
	public void setOverWorkLat(double overWorkLat) { this.overWorkLat = overWorkLat; }
	public double getOverWorkLon() { return overWorkLon; }
	public void setOverWorkLon(double overWorkLon) { this.overWorkLon = overWorkLon; }
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
	public int getStatement() { return statement; }
	public void setStatement(int statement) { this.statement = statement; }
	public double getWorkHour() { return workHour; }
	public void setWorkHour(double workHour) { this.workHour = workHour; }
}
