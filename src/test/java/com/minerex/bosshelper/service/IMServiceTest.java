/*
 * Drives IMService's message-server login under Robolectric against a StandInServer and reads each
 * outcome from the events IMLoginManager posts on EventBus. setUp takes the IMService start intent
 * the application issued, starts the server, logs a user in and registers the Events collector.
 * Each test writes a login identity into LoginSp, then starts the service with that intent and
 * expects exactly one event. The kick-out test adds a second socket login for the same user and
 * follows the app from LOGIN_OUT to the LoginActivity it opens, and tearDown resets the state the
 * IMLoginManager singleton keeps between tests.
 */
package com.minerex.bosshelper.service;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.meedoon.smarttalk.DB.sp.LoginSp;
import com.meedoon.smarttalk.imservice.event.LoginEvent;
import com.meedoon.smarttalk.imservice.event.SocketEvent;
import com.meedoon.smarttalk.imservice.manager.IMLoginManager;
import com.meedoon.smarttalk.imservice.service.IMService;
import com.minerex.bosshelper.LoggedIn;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.ui.LoginActivity;
import com.minerex.bosshelper.util.MD5;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import standin.StandInServer;

/** The message-server login that IMService makes at each app start, against the stand-in's message server. */
@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Events events = new Events();
	private StandInServer server;
	private UserBean user;
	private Intent start;

	/** Collects what IMLoginManager posts on EventBus (on its own thread). */
	public static class Events {
		/**
		 * A blocking queue lets the test thread wait with a timeout while events are added from
		 * another thread.
		 */
		final BlockingQueue<Object> posted = new LinkedBlockingQueue<>();

		/**
		 * EventBus finds subscriber methods by the name onEvent and the parameter type, so each
		 * event kind needs its own overload.
		 */
		public void onEvent(LoginEvent event) {
			posted.add(event);
		}

		public void onEvent(SocketEvent event) {
			posted.add(event);
		}
	}

	@Before
	public void setUp() throws Exception {
		// the application starts IMService when the app starts
		start = shadowOf(app).getNextStartedService();
		assertEquals(IMService.class.getName(), className(start));
		server = StandInServer.start();
		user = LoggedIn.as(server, "13800000001", "boss2024");
		EventBus.getDefault().register(events);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(events);
		// The kick-out flag lives on the singleton, so it is cleared here to keep one test's
		// kick-out from reaching the next.
		IMLoginManager.instance().setKickout(false);
		IMLoginManager.instance().logOut();
		server.stop();
		LoggedIn.reset();
	}

	/** The identity a login leaves for the message server (LoginActivity's "telephone@companyId", password MD5). */
	private void identity(String password) {
		LoginSp.instance().init(app);
		// For telephone 13800000001 and company 1001, the stored login name is "13800000001@1001",
		// as the first test reads back.
		LoginSp.instance().setLoginInfo(user.getTelephone() + "@" + user.getCompanyID(), MD5.getMD5(password));
	}

	private Object startIMService() throws InterruptedException {
		Robolectric.buildService(IMService.class, start).create().startCommand(0, 1);
		// If nothing arrives within 15 seconds, poll returns null and the caller's assertEquals
		// fails.
		Object event = events.posted.poll(15, TimeUnit.SECONDS);
		// A second event within 200 ms fails the test, so each start must end in one outcome event
		// only.
		assertNull(events.posted.poll(200, TimeUnit.MILLISECONDS));
		return event;
	}

	@Test
	public void logsInToTheMessageServer() throws Exception {
		identity("boss2024");
		assertEquals(LoginEvent.LOGIN_OK, startIMService());
		assertTrue(IMLoginManager.instance().isLogined());
		assertEquals("13800000001@1001", LoginSp.instance().getLoginIdentity().getLoginName());
	}

	@Test
	public void aLoginOfTheSameUserElsewhereKicksThisOneOut() throws Exception {
		identity("boss2024");
		assertEquals(LoginEvent.LOGIN_OK, startIMService());
		// Clearing the activities started so far means the later poll finds only the one the
		// kick-out opens.
		shadowOf(app).clearNextStartedActivities();
		// the same user logs in to the message server from another phone
		int port = new JSONObject(new String(new URL(server.msgLookupUrl()).openStream().readAllBytes())).getInt("port");
		// The port comes from the JSON at the server's message lookup URL, and this socket logs in
		// there as the other phone.
		try (Socket device = new Socket("127.0.0.1", port)) {
			// The frame is 37 bytes: the byte 0xa1, the user id as a big-endian four-byte int,
			// then the ASCII bytes of the password MD5. The put overflows if that string is longer
			// than 32 characters.
			device.getOutputStream().write(ByteBuffer.allocate(37).put((byte) 0xa1).putInt(Integer.parseInt(user.getUserId()))
					.put(MD5.getMD5("boss2024").getBytes("US-ASCII")).array());
			assertEquals(0xa2, new DataInputStream(device.getInputStream()).readUnsignedByte());
			assertEquals(LoginEvent.LOGIN_OUT, events.posted.poll(15, TimeUnit.SECONDS));
		}
		// The lambda below may capture only effectively final locals, so a one-element array
		// carries the found intent out.
		Intent[] started = new Intent[1];
		assertTrue(Screens.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
		Intent login = started[0];
		assertEquals(LoginActivity.class.getName(), className(login));
		assertTrue(login.getBooleanExtra("KickOut", false));
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(IMLoginManager.instance().isKickout());
		assertFalse(IMLoginManager.instance().isLogined());
		assertNull(LoginSp.instance().getLoginIdentity());
		// the kick-out ends the login: the login screen shows the notice with the fields filled and sends nothing
		TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(app);
		// Each default is the opposite of the expected value, so these asserts pass only if the
		// kick-out actually stored false, false and "".
		assertFalse(settings.getBoolean("AutoLogin", true));
		assertFalse(settings.getBoolean("IsLogined", true));
		assertEquals("", settings.getString("UserID", null));
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		Thread.sleep(1000); // an auto-login would have sent its first request by now
		// The notice arrives as the "message" extra of the activity the login screen starts.
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("message").startsWith("您的账号已经登录了其他设备"));
		assertEquals("13800000001", ((EditText) screen.findViewById(R.id.username_edit)).getText().toString());
		// Neither request reached the server, so the screen neither fetched an address nor logged
		// in again.
		assertNull(server.lastParams("queryIpWithToken"));
		assertNull(server.lastParams("UserLoginWithCompany"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		identity("wrong");
		// The server refuses the MD5 of "wrong", so the one event is the auth failure.
		assertEquals(LoginEvent.LOGIN_AUTH_FAILED, startIMService());
		assertFalse(IMLoginManager.instance().isLogined());
	}

	@Test
	public void aStoppedMessageServerGivesTheSocketEvent() throws Exception {
		identity("boss2024");
		server.stopMessageServer();
		// With only the message server stopped, the single event is a SocketEvent; startIMService
		// returns Object so it can be either kind.
		assertEquals(SocketEvent.REQ_MSG_SERVER_ADDRS_FAILED, startIMService());
		assertFalse(IMLoginManager.instance().isLogined());
	}
}
