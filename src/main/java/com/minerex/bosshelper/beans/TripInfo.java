/*
 * Read-only trip record from the server, with no setters, so values come only from
 * deserialization. The field names, such as create_time and statement, are the keys read from the
 * response. statement uses the same 0/1/2 approval codes as TripBean.state.
 */
package com.minerex.bosshelper.beans;

/**
 * 出差记录（queryReportTripList 应答）：statement 0 已通过 1 驳回 2 待审核
 */
public class TripInfo {
	private int tripid;
	private int userid;
	private String name;
	private int create_time;
	private int start_time;
	private int end_time;
	private String startplace;
	private String destination;
	private double cost;
	private String reason;
	private int statement;
	private String comment;

	public int getTripid() { return tripid; }
	public int getUserid() { return userid; }
	public String getName() { return name; }
	public int getCreate_time() { return create_time; }
	public int getStart_time() { return start_time; }
	public int getEnd_time() { return end_time; }
	public String getStartplace() { return startplace; }
	public String getDestination() { return destination; }
	public double getCost() { return cost; }
	public String getReason() { return reason; }
	public int getStatement() { return statement; }
	public String getComment() { return comment; }
}
