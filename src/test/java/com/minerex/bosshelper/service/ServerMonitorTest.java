/*
 * Runs ServerMonitorIntentService once per test against a StandInServer and reads back the
 * notification it posts, if any. setUp copies the default seed with new password hashes for its
 * first user and starts the server from that copy. It also sets the static session, URL and user
 * bean and the preferences a login would leave, and tearDown clears those statics. When no
 * notification is expected, the server's recorded request shows how far the monitor got.
 */
package com.minerex.bosshelper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.MD5;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandInServer;

/** The server monitor, run by the host behind a login: message-server lookup, H5 login, socket login. */
@RunWith(RobolectricTestRunner.class)
public class ServerMonitorTest {
	private static final String PASSWORD = "monitor-2001";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// the seed with a password known here for its first user
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(StandInServer.DEFAULT_SEED),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject user = seed.getAsJsonArray("users").get(0).getAsJsonObject();
		// The hashes are MD5 of PASSWORD and of PASSWORD + 1, a string concatenation giving
		// "monitor-20011". The Password preference below keeps the plain PASSWORD.
		user.addProperty("passwordMd5", MD5.getMD5(PASSWORD));
		user.addProperty("socketPasswordMd5", MD5.getMD5(PASSWORD + 1));
		// The edited seed goes to a temporary file, so the default seed file stays as it is.
		Path seedFile = Files.createTempFile("seed", ".json");
		Files.writeString(seedFile, seed.toString());
		server = StandInServer.start(seedFile, 0);

		// what a successful login leaves
		VagiHttpPost.HttpUrlBase = server.baseUrl();
		VagiHttpPost.g_sessionId = server.openSession("13800000001");
		TrayPreferencesUtil tp = TrayPreferencesUtil.getInstance(app);
		tp.putString("CompanyToken", "demo");
		tp.putString("UserName", "13800000001");
		tp.putString("Password", PASSWORD);
		UserBean bean = new UserBean();
		bean.setUserId("2001");
		GlobalConfig.USERBEAN_INFO = bean;
	}

	@After
	public void tearDown() {
		server.stop();
		// These fields are static, so they are reset to keep this server's address, session and
		// user out of later tests.
		VagiHttpPost.HttpUrlBase = "";
		VagiHttpPost.g_sessionId = "";
		GlobalConfig.USERBEAN_INFO = null;
	}

	private NotificationManager monitor() {
		// onHandleIntent runs directly on the test thread, so every round of checks has finished
		// when it returns.
		Robolectric.buildService(ServerMonitorIntentService.class).create().get().onHandleIntent(new Intent());
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void allThreeServersUpEndsQuietly() {
		// When every check passes, no notification is posted at all.
		assertEquals(0, shadowOf(monitor()).size());
		// it got through the message lookup to the H5 login, and stopped after one round
		assertEquals("13800000001", server.lastParams("loginForH5").get("telephone"));
	}

	@Test
	public void aMessageServerDownIsNotifiedWithTheFailuresAfterFiveRounds() {
		server.stopMessageServer();
		// Failures are reported under notification id 1002, and its text numbers each failed check
		// in turn.
		Notification n = shadowOf(monitor()).getNotification(1002);
		assertEquals("1,消息服务异常2,Socket服务出现异常", shadowOf(n).getContentText().toString());
		assertEquals("服务器运行异常", n.tickerText.toString());
		// FLAG_INSISTENT makes the notification's sound repeat until it is cancelled or the
		// notification window is opened.
		assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
	}

	@Test
	public void theWholeServerDownIsNotifiedWithEveryFailure() {
		// With the whole server stopped, all four checks in the text fail.
		server.stop();
		Notification n = shadowOf(monitor()).getNotification(1002);
		assertEquals("1,消息服务异常2,服务器出现异常3,Socket服务出现异常4,登录延迟超过3秒", shadowOf(n).getContentText().toString());
	}
}
