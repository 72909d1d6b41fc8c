/*
 * Wraps only a task record ID, kept as a String; it is Serializable, so it can be returned as an
 * Intent extra.
 */
package com.minerex.bosshelper.beans;

import java.io.Serializable;

/**
 * 填写或编辑任务记录后 UpdateTaskRecordActivity 以 "MissionRecordBean" 返回的记录；ID 用于重新查询（GetTaskRecordByID）
 */
public class MissionRecordBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ID;

	public MissionRecordBean(String id) {
		this.ID = id;
	}

	public String getID() { return ID; }
}
