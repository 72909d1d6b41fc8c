package com.minerex.bosshelper;

import android.app.Application;

import com.google.gson.JsonObject;
import com.meedoon.smarttalk.DB.sp.LoginSp;
import com.meedoon.smarttalk.DB.sp.SystemConfigSp;
import com.meedoon.smarttalk.imservice.manager.IMLoginManager;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;


import standin.StandInServer;

/**
 * Test support: starts the stand-in server and leaves the state a successful LoginActivity login leaves (the company
 * lookup's and NewLoginThread's stored keys, GlobalConfig.USERBEAN_INFO, a session the server knows, the message
 * server's lookup address). The stand-in always refuses the login itself with a licence code; this starts behind it.
 */
public final class LoggedIn {
	/** Work time and week a login answer carries (Onduty, OffWork in minutes; WorkWeek, '0' = working day). */
	public static final int ONDUTY = 9 * 60;
	public static final int OFFWORK = 18 * 60;
	public static final String WORKWEEK = "0000011";

	private LoggedIn() {
	}

	/** Starts the stand-in and logs in as the seed user with this telephone and (plain) password. */
	public static StandInServer as(String telephone, String password) throws IOException {
		StandInServer server = StandInServer.start();
		as(server, telephone, password);
		return server;
	}

	/** Logs in on a running stand-in as the seed user with this telephone and (plain) password. */
	public static UserBean as(StandInServer server, String telephone, String password) throws IOException {
		AndroidHttp.on();
		Application app = RuntimeEnvironment.getApplication();
		TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(app);
		JsonObject company = server.company();
		JsonObject user = server.user(telephone);

		// the company lookup (LoginActivity MSG_GET_COMPANY_IP_SUCCESS)
		VagiHttpPost.HttpUrlBase = server.baseUrl();
		settings.putString("CompanyIp", VagiHttpPost.HttpUrlBase);
		settings.putInt("GetNewIp", 1);

		// NewLoginThread
		settings.putString("UserName", telephone);
		settings.putString("Password", password);
		settings.putString("CompanyToken", company.get("token").getAsString());
		settings.putBoolean("AutoLogin", true);
		settings.putBoolean("messageNotify", true);
		settings.putString("workweek", WORKWEEK);
		settings.putInt("dutyTime", ONDUTY);
		settings.putInt("offTime", OFFWORK);
		settings.putInt("isDepManager", user.get("isDepManager").getAsInt());
		settings.putInt("DepartmentId", user.get("departmentId").getAsInt());
		settings.putInt("isReadMobileOperationGuide", 0);
		settings.putInt("SoftwareType", company.get("softwareType").getAsInt());
		settings.putInt("IsRegConfig", company.get("isRegConfig").getAsInt());
		settings.putString("CompanyConfig", company.get("config").toString());
		settings.putInt("Authority", user.get("authority").getAsInt());
		settings.putString("UserID", user.get("id").getAsString());
		settings.putBoolean("IsLogined", true);
		settings.putString("Name", user.get("name").getAsString());
		settings.putString("CompanyName", company.get("name").getAsString());

		UserBean bean = new UserBean();
		bean.setCompanyToken(company.get("token").getAsString());
		bean.setTelephone(telephone);
		bean.setPasswordString(password);
		bean.setUserId(user.get("id").getAsString());
		bean.setName(user.get("name").getAsString());
		bean.setNickNameString(user.get("name").getAsString());
		bean.setUserPicUrlString(user.get("picture").getAsString());
		bean.setCompanyNameString(company.get("name").getAsString());
		bean.setAuthority(user.get("authority").getAsInt());
		bean.setCompanyID(company.get("id").getAsString());
		bean.setFirstLogin(false);
		bean.setOnduty(ONDUTY);
		bean.setOffWork(OFFWORK);
		bean.setWorkWeek(WORKWEEK);
		bean.setIsDepManager(user.get("isDepManager").getAsInt());
		bean.setDepartmentID(user.get("departmentId").getAsInt());
		bean.setIsGuideMobileRead(0);
		bean.setSoftwareType(company.get("softwareType").getAsInt());
		GlobalConfig.USERBEAN_INFO = bean;
		GlobalConfig.userID = bean.getUserId();
		grant();

		VagiHttpPost.g_sessionId = server.openSession(telephone);
		SystemConfigSp.instance().init(app);
		SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER, server.msgLookupUrl());
		LoginSp.instance().init(app);
		return bean;
	}

	/** The login answer's RoleAuthorityList: stores these function ids and reloads them, as NewLoginThread does. */
	public static void grant(Integer... funcIds) {
		Application app = RuntimeEnvironment.getApplication();
		TrayPreferencesUtil.getInstance(app).putString("RoleAuthorityList", Arrays.toString(funcIds));
		RoleAuthorityManger.reloadRoleAuthority(app);
	}

	/** Stops the stand-in and forgets the login, so later tests start logged out. */
	public static void end(StandInServer server) {
		server.stop();
		reset();
	}

	/** Forgets the login held in static state, which outlives a test. */
	public static void reset() {
		AndroidHttp.off();
		VagiHttpPost.HttpUrlBase = "";
		VagiHttpPost.g_sessionId = "";
		GlobalConfig.USERBEAN_INFO = null;
		GlobalConfig.userID = null;
		grant();
		IMLoginManager.instance().logOut();
	}
}
