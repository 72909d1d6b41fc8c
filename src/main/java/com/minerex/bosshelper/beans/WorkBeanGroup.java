/*
 * One section of overtime records under a label. cnt is stored on its own and not computed from
 * workBeansList, so the code that fills a group must keep the two consistent.
 */
package com.minerex.bosshelper.beans;

import java.util.LinkedList;

/**
 * 加班记录分组（待审批、被驳回、审核通过）
 */
public class WorkBeanGroup {
	private int cnt;
	private String typeString;
	private LinkedList<WorkBean> workBeansList;

	public int getCnt() { return cnt; }
	public void setCnt(int cnt) { this.cnt = cnt; }
	public String getTypeString() { return typeString; }
	public void setTypeString(String typeString) { this.typeString = typeString; }
	public LinkedList<WorkBean> getWorkBeansList() { return workBeansList; }
	public void setWorkBeansList(LinkedList<WorkBean> workBeansList) { this.workBeansList = workBeansList; }
}
