package com.minerex.bosshelper.beans;

/**
 * 考勤规则（queryCheckEnable 应答 "checkList"，每页签到、签退各一条）：time 为一天中的分钟数（-1 不限时间）；photoType 0 不拍照，1 异常时拍照，2 必须拍照；checkRecord 为已打卡记录（未打卡为 null）
 */
public class CheckEnable {
	private int time;
	private int photoType;
	private CheckRecord checkRecord;

	public int getTime() { return time; }
	public int getPhotoType() { return photoType; }
	public CheckRecord getCheckRecord() { return checkRecord; }
}
