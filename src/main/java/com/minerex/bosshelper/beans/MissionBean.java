/*
 * Holds one task and its record. The capitalised field names are the keys Gson reads from the
 * response. Lat and Lon start at 200, so a response without them still reads as having no
 * location. It is Serializable, so it can be put in an Intent or Bundle.
 */
package com.minerex.bosshelper.beans;

import java.io.Serializable;

/**
 * 一条任务及其记录，由 GetTaskRecordByID 的整个应答解析（Gson，键名同字段名）。
 * State 0 为已有记录，1 为未完成（待填写）；Lat/Lon 为 200 表示无位置；时间戳为秒
 */
public class MissionBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ID;
	private String TaskType;
	private int AssignTime;
	private String Address;
	private String AssignName;
	private int WorkID;
	private String WorkName;
	private String Task;
	private int State;
	/**
	 * 200 is outside the valid latitude range of ±90, so it cannot be taken for a real point.
	 */
	private double Lat = 200;
	private double Lon = 200;
	private String Record;
	private int RecordTime;

	public int getID() { return ID; }
	public String getTaskType() { return TaskType; }
	public int getAssignTime() { return AssignTime; }
	public String getAddress() { return Address; }
	public String getAssignName() { return AssignName; }
	public int getWorkID() { return WorkID; }
	public String getWorkName() { return WorkName; }
	public String getTask() { return Task; }
	public int getState() { return State; }
	public double getLat() { return Lat; }
	public double getLon() { return Lon; }
	public String getRecord() { return Record; }
	public int getRecordTime() { return RecordTime; }
}
