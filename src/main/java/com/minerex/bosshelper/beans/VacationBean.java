/*
 * Mutable vacation record with a plain getter and setter for each field and no checks, so any
 * combination of values is accepted, for example an endTime earlier than startTime or a statement
 * outside 0 to 2. Every field is a primitive or a String, so the whole object can be serialized
 * and read back as one unit.
 */
package com.minerex.bosshelper.beans;

import java.io.Serializable;

/**
 * 请假记录（列表与详情页之间传递，GetVacationRecordByID 应答的顶层字段）：statement 0 已通过 1 驳回 2 待审核
 */
public class VacationBean implements Serializable {
	/**
	 * Fixed version ID, so a serialized instance still reads back after fields are added instead
	 * of failing on a computed ID mismatch.
	 */
	private static final long serialVersionUID = 1L;
	private int vacationID;
	private int userID;
	private String name;
	private int createTime;
	private int startTime;
	private int endTime;
	private int vacType;
	private String vacTypeName;
	private String reason;
	private int statement;
	private String comment;

	public int getVacationID() { return vacationID; }
	public void setVacationID(int vacationID) { this.vacationID = vacationID; }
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
	public int getVacType() { return vacType; }
	public void setVacType(int vacType) { this.vacType = vacType; }
	public String getVacTypeName() { return vacTypeName; }
	public void setVacTypeName(String vacTypeName) { this.vacTypeName = vacTypeName; }
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
	public int getStatement() { return statement; }
	public void setStatement(int statement) { this.statement = statement; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
}
