/*
 * One titled section of trip records. cnt is stored apart from tripBeansList and is not derived
 * from it. The list stays null until setTripBeansList is called.
 */
package com.minerex.bosshelper.beans;

import java.util.LinkedList;

/**
 * 出差记录分组（待审批、被驳回、审核通过）
 */
public class TripBeanGroup {
	private int cnt;
	private String typeString;
	private LinkedList<TripBean> tripBeansList;

	public int getCnt() { return cnt; }
	public void setCnt(int cnt) { this.cnt = cnt; }
	public String getTypeString() { return typeString; }
	public void setTypeString(String typeString) { this.typeString = typeString; }
	public LinkedList<TripBean> getTripBeansList() { return tripBeansList; }
	public void setTripBeansList(LinkedList<TripBean> tripBeansList) { this.tripBeansList = tripBeansList; }
}
