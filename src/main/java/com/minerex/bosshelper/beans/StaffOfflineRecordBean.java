/*
 * Holds one subordinate's offline count for a day. The no-argument constructor leaves the fields
 * for deserialization, and the two-argument one builds an entry whose offLineCnt is 0.
 */
package com.minerex.bosshelper.beans;

/**
 * 下属一天的离线次数（GetLowerOffLineRecord 应答 "RecordList" 的一项）
 */
public class StaffOfflineRecordBean {
	private int userID;
	private String userName;
	private int offLineCnt;

	public StaffOfflineRecordBean() {
	}

	//LocationNowActivity 的人员列表中的自己
	public StaffOfflineRecordBean(int userID, String userName) {
		this.userID = userID;
		this.userName = userName;
	}

	public int getUserID() { return userID; }
	public String getUserName() { return userName; }
	public int getOffLineCnt() { return offLineCnt; }
}
