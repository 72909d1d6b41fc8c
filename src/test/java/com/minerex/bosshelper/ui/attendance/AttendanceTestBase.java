package com.minerex.bosshelper.ui.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in backend and leaves the state a successful login of 张经理 (13800000001) leaves:
 * the server address and session, the Tray keys and GlobalConfig.USERBEAN_INFO, with the given role authorities.
 */
abstract class AttendanceTestBase {
	static final String MANAGER = "13800000001";
	StandInServer server;

	void loginWith(String authorities) throws Exception {
		loginWith(authorities, java.nio.file.Paths.get(StandInServer.DEFAULT_SEED));
	}

	void loginWith(String authorities, Path seed) throws Exception {
		Screens.usePhoneInstrumentation();
		server = StandInServer.start(seed, 0);
		VagiHttpPost.HttpUrlBase = server.baseUrl();
		VagiHttpPost.g_sessionId = server.openSession(MANAGER);
		TrayPreferencesUtil tray = TrayPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		tray.putString("CompanyIp", server.baseUrl());
		tray.putString("RoleAuthorityList", authorities);
		RoleAuthorityManger.reloadRoleAuthority(RuntimeEnvironment.getApplication());
		UserBean user = new UserBean();
		user.setUserId("2001");
		user.setName("张经理");
		user.setCompanyID("1001");
		user.setCompanyToken("demo");
		GlobalConfig.USERBEAN_INFO = user;
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		VagiHttpPost.HttpUrlBase = "";
		VagiHttpPost.g_sessionId = "";
	}

	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper and lets worker threads and the server answer until the condition holds. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		return Screens.await(condition);
	}

	static boolean awaitToast(String text) throws InterruptedException {
		return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static boolean awaitText(View view, String text) throws InterruptedException {
		return await(() -> Screens.texts(view).contains(text));
	}

	/** Answers the screen the activity started last with the given result and the intent's own extras. */
	static void answer(Activity from, Intent started, int resultCode, Intent data) {
		shadowOf(from).receiveResult(started, resultCode, data);
	}
}
