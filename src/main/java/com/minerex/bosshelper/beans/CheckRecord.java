/*
 * Holds one punch as the server sends it; it has only getters and is Serializable for Intent
 * extras. The combined isNormal codes join a lateness or early-leave result with a GPS or location
 * problem; for example, 8 is late and away from the place. CheckViewPagerAdapter turns these codes
 * into labels.
 */
package com.minerex.bosshelper.beans;

import java.io.Serializable;

/**
 * 一条打卡记录（AddCheckRecord 应答 "CheckRecord"、考勤规则中的已打卡记录、打卡记录列表）：recordType 0 签到 1 签退 2 中途；isNormal 为打卡结果码（0 正常，1 迟到，-1 早退，4 GPS异常，7 不在考勤地点，5/6/8/9 为组合）
 */
public class CheckRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int recordType;
	private int isNormal;
	private int timeStamp;
	private String name;
	private String address;
	private String picUrl;
	private double lat;
	private double lon;

	public int getId() { return id; }
	public int getRecordType() { return recordType; }
	public int getIsNormal() { return isNormal; }
	public int getTimeStamp() { return timeStamp; }
	public String getName() { return name; }
	public String getAddress() { return address; }
	public String getPicUrl() { return picUrl; }
	public double getLat() { return lat; }
	public double getLon() { return lon; }
}
