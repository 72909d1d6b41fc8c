/*
 * Holds one address book contact. Only name, mobile and positionName have getters. The other
 * fields are written through setters but cannot be read back through this class.
 */
package com.minerex.bosshelper.beans;

/**
 * 通讯录中的一个联系人（GetContactRecordList 的 "DepartmentList" 元素）
 */
public class ContactItemBean {
	/**
	 * The id field is written through setID.
	 */
	private int id;
	private int departmentID;
	private String departmentName;
	private String name;
	private String mobile;
	private String telephone;
	private String email;
	private int positionID;
	private String positionName;
	private String note;

	public void setID(int id) { this.id = id; }
	public void setDepartmentID(int departmentID) { this.departmentID = departmentID; }
	public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public void setEmail(String email) { this.email = email; }
	public void setPositionID(int positionID) { this.positionID = positionID; }
	public String getPositionName() { return positionName; }
	public void setPositionName(String positionName) { this.positionName = positionName; }
	public void setNote(String note) { this.note = note; }
}
