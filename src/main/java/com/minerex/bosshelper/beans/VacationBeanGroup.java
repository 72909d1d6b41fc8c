/*
 * Holds one section of vacation records under a label. cnt is set separately from the list and is
 * never recomputed from it, so whoever fills a group must keep cnt and the list size in step.
 */
package com.minerex.bosshelper.beans;

import java.util.LinkedList;

/**
 * 请假记录分组（待审批、被驳回、审核通过）
 */
public class VacationBeanGroup {
	private int cnt;
	private String typeString;
	private LinkedList<VacationBean> vacationBeansList;

	public int getCnt() { return cnt; }
	public void setCnt(int cnt) { this.cnt = cnt; }
	public String getTypeString() { return typeString; }
	public void setTypeString(String typeString) { this.typeString = typeString; }
	public LinkedList<VacationBean> getVacationBeansList() { return vacationBeansList; }
	public void setVacationBeansList(LinkedList<VacationBean> vacationBeansList) { this.vacationBeansList = vacationBeansList; }
}
