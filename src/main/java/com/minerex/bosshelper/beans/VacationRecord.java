/*
 * Read-only form of a vacation record: with no setters or constructor arguments, its private
 * fields can only be filled by reflection, as a JSON library does. Its field names differ from
 * VacationBean's (vacationId, create_time, vacationType), so converting between the two means
 * copying field by field.
 */
package com.minerex.bosshelper.beans;

/**
 * 请假记录（queryReportVacationList 应答）：statement 0 已通过 1 驳回 2 待审核
 */
public class VacationRecord {
	private int vacationId;
	private int userId;
	private String name;
	private int create_time;
	private int start_time;
	private int end_time;
	private int vacationType;
	private String vacationTypeName;
	private String reason;
	private int statement;
	private String comment;

	public int getVacationId() { return vacationId; }
	public int getUserId() { return userId; }
	public String getName() { return name; }
	public int getCreate_time() { return create_time; }
	public int getStart_time() { return start_time; }
	public int getEnd_time() { return end_time; }
	public int getVacationType() { return vacationType; }
	public String getVacationTypeName() { return vacationTypeName; }
	public String getReason() { return reason; }
	public int getStatement() { return statement; }
	public String getComment() { return comment; }
}
