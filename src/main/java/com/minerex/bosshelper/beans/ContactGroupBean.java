/*
 * Groups one department's contacts for the address book list, with a selection flag and a count
 * for the whole group.
 */
package com.minerex.bosshelper.beans;

import java.util.ArrayList;

/**
 * 通讯录中的一个部门（GetContactRecordList 的 "DepartmentRecord" 元素）及其联系人
 */
public class ContactGroupBean {
	/**
	 * Selection flag for the whole department; its getter is getChecked, not isChecked.
	 */
	private boolean checked;
	/**
	 * Set independently of contactItemBeans, so adding contacts to the list does not change it.
	 */
	private int cnt;
	private int departmentID;
	private String departmentName;
	/**
	 * Starts as an empty list, so contacts can be added without a null check; setContactItemBeans
	 * replaces it and can set null.
	 */
	private ArrayList<ContactItemBean> contactItemBeans = new ArrayList<ContactItemBean>();

	public boolean getChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
	public int getCnt() { return cnt; }
	public void setCnt(int cnt) { this.cnt = cnt; }
	public int getDepartmentID() { return departmentID; }
	public void setDepartmentID(int departmentID) { this.departmentID = departmentID; }
	public String getDepartmentName() { return departmentName; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public ArrayList<ContactItemBean> getContactItemBeans() { return contactItemBeans; }
	public void setContactItemBeans(ArrayList<ContactItemBean> contactItemBeans) { this.contactItemBeans = contactItemBeans; }
}
