/*
 * Logs in through LoginActivity against a StandInServer started for each test, checking each
 * refusal message, the two network-failure messages and the upload of a stored crash report.
 * Answers come back asynchronously as either a toast or an alert, so attempt polls for both while
 * idling the main looper. VagiHttpPost.HttpUrlBase is static and is emptied before each test, so
 * the first attempt must look up the company address, and each test starts from that state.
 */
package com.minerex.bosshelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** Login against the stand-in backend: every refusal shows its message; right credentials meet the licence. */
@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {
	/**
	 * A new server per test, stopped in tearDown; one test stops it early to simulate an
	 * unreachable host.
	 */
	private StandInServer server;
	private TrayPreferencesUtil tp;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// Emptied so a company address left by an earlier test cannot skip the lookup.
		VagiHttpPost.HttpUrlBase = "";
		tp = TrayPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Types the three fields, taps login and returns the toast or the alert message that answers it. */
	private String attempt(LoginActivity a, String token, String user, String password) throws InterruptedException {
		((EditText) a.findViewById(R.id.company_token_edit)).setText(token);
		((EditText) a.findViewById(R.id.username_edit)).setText(user);
		((EditText) a.findViewById(R.id.password_edit)).setText(password);
		// The count is taken before the click so a toast from an earlier attempt is not taken as
		// this one's answer.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.login_button).performClick();
		// Up to 150 rounds of 20 ms real sleep plus 50 ms of looper time, about three seconds of
		// wall time before giving up.
		for (int i = 0; i < 150; i++) {
			if (ShadowToast.shownToastCount() > toasts) {
				return ShadowToast.getTextOfLatestToast();
			}
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next.getStringExtra("message");
			}
			// The sleep gives background work real time to finish; idleFor then runs what it
			// posted to the main looper, including tasks delayed up to 50 ms.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// fail throws, so the return below is never reached.
		fail("no answer to the login");
		return null;
	}

	@Test
	public void eachRefusalShowsItsMessageAndRightCredentialsMeetTheLicence() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// First an unknown company, then a known company with an unknown user; the user is refused
		// but the lookup has already run.
		assertEquals("登录失败，该企业账号不存在。", attempt(a, "nosuch", "13800000001", "boss2024"));
		assertEquals("登录失败，该个人账号不存在。", attempt(a, "demo", "13899999999", "boss2024"));
		// After the lookup the base URL, the stored CompanyIp and the GetNewIp flag all point at
		// this server, even though the login itself failed.
		assertEquals(server.baseUrl(), VagiHttpPost.HttpUrlBase);
		assertEquals(server.baseUrl(), tp.getString("CompanyIp", ""));
		assertEquals(1, tp.getInt("GetNewIp", -1));
		assertTrue(attempt(a, "demo", "13800000001", "wrong").startsWith("登录失败，您的密码有误！"));
		assertEquals("此账号已被禁用", attempt(a, "demo", "13800000003", "staff2024"));
		assertTrue(attempt(a, "demo", "13800000004", "staff2024").startsWith("此帐号已经绑定了其他的登录设备"));
		assertTrue(attempt(a, "demo", "13800000001", "boss2024").startsWith("您的使用时间已过"));
		// The licence refusal opens no screen, and the button is enabled again so the user can
		// retry.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void unreachableServersGiveTheNetworkMessages() throws Exception {
		// Stopped before the first attempt, so the company lookup itself fails and gives the first
		// message.
		server.stop();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("网络出错，请重新登录。", attempt(a, "demo", "13800000001", "boss2024"));
		// This presets the state a successful lookup leaves, so the next failure happens on the
		// login request and gives the second message.
		tp.putInt("GetNewIp", 1);
		VagiHttpPost.HttpUrlBase = server.baseUrl();
		assertEquals("登录失败！网络不通请稍后再试！", attempt(a, "demo", "13800000001", "boss2024"));
	}

	@Test
	public void aStoredCrashReportIsSentOnTheNextStartAndCleared() throws Exception {
		tp.putString("CompanyIp", server.baseUrl());
		tp.putString("UncaughtException", "java.lang.IllegalStateException: boom");
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Polls up to 100 × 30 ms until the stored report is gone, since the upload runs in the
		// background.
		for (int i = 0; i < 100 && !tp.getString("UncaughtException", "").isEmpty(); i++) {
			Thread.sleep(30);
		}
		assertEquals("", tp.getString("UncaughtException", ""));
		// Exactly one report arrives, so the stored crash is sent once and not again on the same
		// start.
		assertEquals(1, server.errorReports().size());
		assertTrue(server.errorReports().get(0).contains("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void beforeTheCompanyLookupACrashReportGoesToTheCentralServer() throws Exception {
		// With no company address stored, the report must still reach the server, which here also
		// answers as the central server.
		tp.putString("CompanyIp", "");
		tp.putString("UncaughtException", "java.lang.IllegalStateException: early");
		Robolectric.buildActivity(LoginActivity.class).setup();
		for (int i = 0; i < 100 && server.errorReports().isEmpty(); i++) {
			Thread.sleep(30);
		}
		assertEquals(1, server.errorReports().size());
		assertTrue(server.errorReports().get(0).contains("java.lang.IllegalStateException: early"));
		// Sending the early report leaves the company base URL unset.
		assertEquals("", VagiHttpPost.HttpUrlBase);
	}
}
