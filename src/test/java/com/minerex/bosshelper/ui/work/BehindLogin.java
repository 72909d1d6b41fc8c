package com.minerex.bosshelper.ui.work;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test support: the state a successful login leaves (not the login itself, which the licence refuses). */
final class BehindLogin {
	private BehindLogin() {
	}

	/** The server address, a session the stand-in knows, the stored keys and the user bean of this seed user. */
	static void as(StandInServer server, String telephone) {
		JsonObject user = server.user(telephone);
		JsonObject company = server.company();
		VagiHttpPost.HttpUrlBase = server.baseUrl();
		VagiHttpPost.g_sessionId = server.openSession(telephone);
		TrayPreferencesUtil tp = TrayPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		tp.putString("CompanyIp", server.baseUrl());
		tp.putString("CompanyToken", company.get("token").getAsString());
		tp.putString("UserName", telephone);
		UserBean bean = new UserBean();
		bean.setUserId(user.get("id").getAsString());
		bean.setName(user.get("name").getAsString());
		bean.setTelephone(telephone);
		bean.setCompanyID(company.get("id").getAsString());
		bean.setCompanyToken(company.get("token").getAsString());
		GlobalConfig.USERBEAN_INFO = bean;
	}

	/** Runs the main looper, letting worker threads talk to the stand-in, until the condition holds. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
