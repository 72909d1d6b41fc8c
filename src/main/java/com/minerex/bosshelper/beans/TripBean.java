/*
 * Flat trip record for list display, with a getter and setter for every field. Its fields match
 * TripInfo one to one under other names: tripid becomes id, create_time becomes createTime and
 * statement becomes state. startTime to endTime is the trip span, and state 2, 1 and 0 are
 * pending, rejected and approved.
 */
package com.minerex.bosshelper.beans;

/**
 * 出差记录（列表显示用）：state 0 已通过 1 驳回 2 待审核
 */
public class TripBean {
	private int id;
	private int userID;
	private String name;
	private int createTime;
	private int startTime;
	private int endTime;
	private String startPlace;
	private String destination;
	/**
	 * A double, so fractional amounts such as 1250.5 are kept.
	 */
	private double cost;
	private String reason;
	private int state;
	private String comment;

	public int getID() { return id; }
	public void setID(int id) { this.id = id; }
	public int getUserID() { return userID; }
	public void setUserID(int userID) { this.userID = userID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getCreateTime() { return createTime; }
	public void setCreateTime(int createTime) { this.createTime = createTime; }
	public int getStartTime() { return startTime; }
	public void setStartTime(int startTime) { this.startTime = startTime; }
	public int getEndTime() { return endTime; }
	public void setEndTime(int endTime) { this.endTime = endTime; }
	public String getStartPlace() { return startPlace; }
	public void setStartPlace(String startPlace) { this.startPlace = startPlace; }
	public String getDestination() { return destination; }
	public void setDestination(String destination) { this.destination = destination; }
	public double getCost() { return cost; }
	public void setCost(double cost) { this.cost = cost; }
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
}
