/*
 * Holds the logged-in user's profile, credentials and company data in one mutable object. Every
 * field has a setter. isDepManager, departmentID, isGuideMobileRead, smartTalkID, autoLogin and
 * firstLogin have no getter, so they can be stored here but not read back through this class.
 * onduty and offWork are plain ints whose unit this class does not fix.
 */
package com.minerex.bosshelper.beans;

/**
 * 登录人员信息
 */
public class UserBean {
	private String userId;
	private String passwordString;
	private String telephone;
	private String nickNameString;
	private String name;
	private String companyToken;
	private String userPicUrlString;
	private String companyNameString;
	private String companyID;
	/**
	 * A String, unlike the int work times, so an unset week stays null instead of 0.
	 */
	private String workWeek;
	private int authority;
	private int onduty;
	private int offWork;
	private int isDepManager;
	private int departmentID;
	private int isGuideMobileRead;
	private int softwareType;
	private int smartTalkID;
	/**
	 * Both booleans are false on a new instance and can be changed through their setters but not
	 * read through this class.
	 */
	private boolean autoLogin;
	private boolean firstLogin;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getPasswordString() { return passwordString; }
	public void setPasswordString(String passwordString) { this.passwordString = passwordString; }
	public String getTelephone() { return telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public String getNickNameString() { return nickNameString; }
	public void setNickNameString(String nickNameString) { this.nickNameString = nickNameString; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getCompanyToken() { return companyToken; }
	public void setCompanyToken(String companyToken) { this.companyToken = companyToken; }
	public String getUserPicUrlString() { return userPicUrlString; }
	public void setUserPicUrlString(String userPicUrlString) { this.userPicUrlString = userPicUrlString; }
	public String getCompanyNameString() { return companyNameString; }
	public void setCompanyNameString(String companyNameString) { this.companyNameString = companyNameString; }
	public String getCompanyID() { return companyID; }
	public void setCompanyID(String companyID) { this.companyID = companyID; }
	public String getWorkWeek() { return workWeek; }
	public void setWorkWeek(String workWeek) { this.workWeek = workWeek; }
	public int getAuthority() { return authority; }
	public void setAuthority(int authority) { this.authority = authority; }
	public int getOnduty() { return onduty; }
	public void setOnduty(int onduty) { this.onduty = onduty; }
	public int getOffWork() { return offWork; }
	public void setOffWork(int offWork) { this.offWork = offWork; }
	public void setIsDepManager(int isDepManager) { this.isDepManager = isDepManager; }
	public void setDepartmentID(int departmentID) { this.departmentID = departmentID; }
	public void setIsGuideMobileRead(int isGuideMobileRead) { this.isGuideMobileRead = isGuideMobileRead; }
	public int getSoftwareType() { return softwareType; }
	public void setSoftwareType(int softwareType) { this.softwareType = softwareType; }
	public void setSmartTalkID(int smartTalkID) { this.smartTalkID = smartTalkID; }
	public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }
	public void setFirstLogin(boolean firstLogin) { this.firstLogin = firstLogin; }
}
