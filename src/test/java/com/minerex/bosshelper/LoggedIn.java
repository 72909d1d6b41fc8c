package com.minerex.bosshelper;

import android.content.Context;

import com.google.gson.JsonObject;
import com.meedoon.smarttalk.DB.sp.SystemConfigSp;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Test support: the state a successful LoginActivity login leaves (its company lookup and NewLoginThread), set up
 * against the stand-in server for one of its seed users. The licence check itself is never passed: this starts
 * behind it.
 */
public final class LoggedIn {
	private LoggedIn() {
	}

	public static UserBean as(StandInServer server, String telephone, String password) {
		Context app = RuntimeEnvironment.getApplication();
		JsonObject company = server.company();
		JsonObject user = server.user(telephone);
		TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(app);
		VagiHttpPost.HttpUrlBase = server.baseUrl();
		settings.putString("CompanyIp", server.baseUrl());
		settings.putString("UserName", telephone);
		settings.putString("Password", password);
		settings.putString("CompanyToken", company.get("token").getAsString());
		settings.putBoolean("AutoLogin", true);
		settings.putBoolean("messageNotify", true);
		settings.putInt("isDepManager", user.get("isDepManager").getAsInt());
		settings.putInt("DepartmentId", user.get("departmentId").getAsInt());
		settings.putInt("isReadMobileOperationGuide", 1);
		settings.putInt("SoftwareType", company.get("softwareType").getAsInt());
		settings.putInt("IsRegConfig", company.get("isRegConfig").getAsInt());
		settings.putString("CompanyConfig", company.get("config").toString());
		settings.putInt("Authority", user.get("authority").getAsInt());
		settings.putString("UserID", user.get("id").getAsString());
		settings.putBoolean("IsLogined", true);
		settings.putString("Name", user.get("name").getAsString());
		settings.putString("CompanyName", company.get("name").getAsString());

		UserBean bean = new UserBean();
		bean.setTelephone(telephone);
		bean.setPasswordString(password);
		bean.setCompanyToken(company.get("token").getAsString());
		bean.setCompanyNameString(company.get("name").getAsString());
		bean.setUserId(user.get("id").getAsString());
		bean.setName(user.get("name").getAsString());
		bean.setNickNameString(user.get("name").getAsString());
		bean.setUserPicUrlString(user.get("picture").getAsString());
		bean.setAuthority(user.get("authority").getAsInt());
		bean.setCompanyID(company.get("id").getAsString());
		bean.setFirstLogin(false);
		bean.setIsDepManager(user.get("isDepManager").getAsInt());
		bean.setDepartmentID(user.get("departmentId").getAsInt());
		bean.setIsGuideMobileRead(1);
		bean.setSoftwareType(company.get("softwareType").getAsInt());
		GlobalConfig.USERBEAN_INFO = bean;
		GlobalConfig.userID = bean.getUserId();

		VagiHttpPost.g_sessionId = server.openSession(telephone);
		SystemConfigSp.instance().init(app);
		SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER, server.msgLookupUrl());
		return bean;
	}

	/** Clears the app's static login state, which outlives a test. */
	public static void reset() {
		VagiHttpPost.HttpUrlBase = "";
		VagiHttpPost.g_sessionId = "";
		GlobalConfig.USERBEAN_INFO = null;
		GlobalConfig.userID = null;
	}
}
