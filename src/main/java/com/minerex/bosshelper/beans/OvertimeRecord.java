/*
 * Holds one overtime request in read-only fields, so instances come only from deserialization.
 * starttime to endtime is the requested span. A statement of 2 means pending, and a lat or lon of
 * 200 is outside valid coordinates and marks a record with no position.
 */
package com.minerex.bosshelper.beans;

/**
 * 加班记录（queryReportOvertimeList、queryOvertimeRecordById 应答）：statement 0 已通过 1 驳回 2 待审核；lat/lon 为 200 表示无位置
 */
public class OvertimeRecord {
	private int overtimeId;
	private int userId;
	private String name;
	private String address;
	private int createtime;
	private int starttime;
	private int endtime;
	private String feedback;
	private double lat;
	private double lon;
	private String reason;
	private int statement;
	/**
	 * A double, so fractional hours such as 1.5 are kept.
	 */
	private double workhour;

	public int getOvertimeId() { return overtimeId; }
	public int getUserId() { return userId; }
	public String getName() { return name; }
	public String getAddress() { return address; }
	public int getCreatetime() { return createtime; }
	public int getStarttime() { return starttime; }
	public int getEndtime() { return endtime; }
	public String getFeedback() { return feedback; }
	public double getLat() { return lat; }
	public double getLon() { return lon; }
	public String getReason() { return reason; }
	public int getStatement() { return statement; }
	public double getWorkhour() { return workhour; }
}
