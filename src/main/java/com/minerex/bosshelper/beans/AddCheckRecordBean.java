/*
 * Carries one punch to submit: user, time, position, record type, GPS flag, address, photos,
 * reason and confirm/review flags. It is Serializable, so it can be put in an Intent or Bundle.
 * isReview has a getter but no setter, so code using only these accessors always reads 0.
 */
package com.minerex.bosshelper.beans;

import java.io.Serializable;

/**
 * 待提交的打卡记录（AddCheckRecord 的参数）
 */
public class AddCheckRecordBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userID;
	/**
	 * An int cannot hold a current epoch time in milliseconds, so an epoch value here fits only in
	 * seconds.
	 */
	private int timeStamp;
	/**
	 * A float keeps about seven significant digits; near longitude 120 one step is roughly 8e-6
	 * degrees, under a meter.
	 */
	private float lat;
	private float lng;
	private int recordType;
	private int gpsException;
	private String address;
	private int isConfirm;
	private String picUrls;
	private String reason;
	private int isReview;

	public String getUserID() { return userID; }
	public void setUserID(String userID) { this.userID = userID; }
	public int getTimeStamp() { return timeStamp; }
	public void setTimeStamp(int timeStamp) { this.timeStamp = timeStamp; }
	public float getLat() { return lat; }
	public void setLat(float lat) { this.lat = lat; }
	public float getLng() { return lng; }
	public void setLng(float lng) { this.lng = lng; }
	public int getRecordType() { return recordType; }
	public void setRecordType(int recordType) { this.recordType = recordType; }
	public int getGpsException() { return gpsException; }
	public void setGpsException(int gpsException) { this.gpsException = gpsException; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public int getIsConfirm() { return isConfirm; }
	public void setIsConfirm(int isConfirm) { this.isConfirm = isConfirm; }
	public String getPicUrls() { return picUrls; }
	public void setPicUrls(String picUrls) { this.picUrls = picUrls; }
	public String getReason() { return reason; }
	public void setReason(String reason) { this.reason = reason; }
	public int getIsReview() { return isReview; }
}
