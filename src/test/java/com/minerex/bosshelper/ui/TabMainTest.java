/*
 * Runs TabMainActivity for a user logged in by LoggedIn.as, checking tab switching and the
 * start-up chain: GPS prompt, location reminder, update and remaining-time notices, then the
 * operation guide. Alerts are CustomAlertActivity intents; started() collects them oldest first
 * and records their request codes, and answer() hands results straight to onActivityResult with
 * those codes. Other tests cover the software-type dialog for an unconfigured company, logout when
 * the reminder is declined, caching the located address, and the push token the server keeps until
 * logout.
 */
package com.minerex.bosshelper.ui;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.meedoon.smarttalk.ui.fragment.ChatFragment;
import com.minerex.bosshelper.LoggedIn;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.fragment.MineFragment;
import com.minerex.bosshelper.fragment.ReportFragment;
import com.minerex.bosshelper.fragment.WorkFragment;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.service.HuaweiPushRevicer;
import com.minerex.bosshelper.service.LoginIntentService;
import com.minerex.bosshelper.ui.attendance.CheckOnTest;
import com.minerex.bosshelper.ui.base.LocationBaseActivity;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.List;

import standin.StandInServer;

/** Behind the licence check: the main tabs and their start-up steps against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TabMainTest {
	/**
	 * Title of the location privacy reminder, matched in several tests.
	 */
	private static final String REMINDER = "温馨提示";
	private final Application app = RuntimeEnvironment.getApplication();
	private TrayPreferencesUtil tp;
	private StandInServer server;
	/**
	 * Keyed by the exact Intent object the shadow returned, so answer() must be given that same
	 * object; filled as a side effect of started().
	 */
	private final Map<Intent, Integer> requestCodes = new IdentityHashMap<>();

	@Before
	public void setUp() throws Exception {
		// Each test starts with a fresh login and ends it in tearDown.
		server = LoggedIn.as("13800000001", "boss2024");
		tp = TrayPreferencesUtil.getInstance(app);
	}

	@After
	public void tearDown() {
		LoggedIn.end(server);
	}

	private static TabMainActivity launch() {
		return Robolectric.buildActivity(TabMainActivity.class).setup().get();
	}

	/**
	 * The screens started so far in the order they were started, waiting (main looper and worker threads) until
	 * there are {@code n}.
	 */
	private List<Intent> started(Activity a, int n) throws InterruptedException {
		List<Intent> all = new ArrayList<>();
		// Up to 100 rounds; each drains what has been started, then waits 20 ms of real time and
		// 100 ms of looper time before looking again.
		for (int i = 0; i < 100 && all.size() < n; i++) {
			List<Intent> batch = new ArrayList<>();
			Intent next;
			while ((next = shadowOf(a).getNextStartedActivity()) != null)
				batch.add(0, next); // the shadow hands out the newest first
			IntentForResult forResult;
			// Request codes are read from a separate queue of for-result starts and stored for
			// answer().
			while ((forResult = shadowOf(a).getNextStartedActivityForResult()) != null)
				requestCodes.put(forResult.intent, forResult.requestCode);
			all.addAll(batch);
			if (all.size() < n) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		}
		// The count must match exactly: extra screens in the same round fail the test as much as
		// missing ones.
		assertEquals(n, all.size());
		return all;
	}

	/**
	 * Hands an alert's answer back as the system does when it closes. (The shadow's receiveResult keys requests
	 * by Intent.filterEquals, which cannot tell several open CustomAlertActivity requests apart.)
	 */
	private void answer(TabMainActivity main, Intent alert, int resultCode) {
		// The alert must have come through started(); otherwise there is no request code and
		// unboxing the null lookup throws.
		main.onActivityResult(requestCodes.get(alert), resultCode, alert);
	}

	private static Intent alert(Intent i, String title) {
		// Checks the screen and title, and returns the same intent so it can be stored and
		// answered later.
		assertEquals(CustomAlertActivity.class.getName(), className(i));
		assertEquals(title, i.getStringExtra("title"));
		return i;
	}

	/**
	 * Picks the first alert with this title; used where two server answers may arrive in either
	 * order.
	 */
	private static Intent byTitle(List<Intent> alerts, String title) {
		for (Intent i : alerts)
			if (title.equals(i.getStringExtra("title")))
				return i;
		throw new AssertionError("no alert " + title);
	}

	private static Class<?> shown(Activity a) {
		// Returns the first fragment that is not hidden, or null if all are, which relies on the
		// tabs hiding fragments instead of removing them.
		for (Fragment f : a.getFragmentManager().getFragments())
			if (!f.isHidden())
				return f.getClass();
		return null;
	}

	@Test
	public void fourTabsThenUpdateRemainingTimeReminderAndGpsAnsweredLeadToTheOperationGuide() throws Exception {
		// Marks the company as configured, so the software-type dialog of the second test is not
		// shown.
		tp.putInt("IsRegConfig", 1);
		LoggedIn.grant(20700);
		// Location off is what brings up the GPS prompt first.
		shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
		TabMainActivity main = launch();

		TabLayout tabs = main.findViewById(R.id.tabs);
		assertEquals("工作\n消息\n报表\n我的\n", Screens.texts(tabs));
		Class<?>[] fragments = {WorkFragment.class, ChatFragment.class, ReportFragment.class, MineFragment.class};
		assertEquals(WorkFragment.class, shown(main));
		// Clicking from the last tab to the first makes every click change the selection,
		// including the return to tab 0 that was shown at start; 10 ms of idling lets each
		// fragment switch apply.
		for (int i = 3; i >= 0; i--) {
			((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			assertEquals(fragments[i], shown(main));
		}

		// in onCreate: the GPS prompt, then the location privacy reminder; then the two server answers
		List<Intent> alerts = started(main, 4);
		Intent gps = alert(alerts.get(0), "消息");
		assertEquals("GPS未开将影响朗拓营销的使用，\r\n请选择高精度模式，是否去设置？", gps.getStringExtra("message"));
		Intent reminder = alert(alerts.get(1), REMINDER);
		Intent update = byTitle(alerts.subList(2, 4), "升级提醒 V1.1");
		assertEquals("1-登录页面优化\n2-新增消息设置\n3-修复已知问题", update.getStringExtra("message"));
		// The app reports version 1.0 when asking for the update record.
		assertEquals("1.0", server.lastParams("GetClientVersionRecord").get("Version"));
		Intent remaining = byTitle(alerts.subList(2, 4), "消息");
		assertEquals("预计剩余使用时间为0天，\n请联系客户经理充值。", remaining.getStringExtra("message"));

		// the user answers from the top: update now, noted, agree, no GPS settings; the guide waits for the last
		answer(main, update, Activity.RESULT_OK);
		DownloadManager.Request download = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(main.downloadApkId);
		assertEquals(server.baseUrl() + "download/bosshelper-1.1.apk", shadowOf(download).getUri().toString());
		answer(main, remaining, Activity.RESULT_OK);
		// Noting the remaining time while the reminder is still unanswered shows the reminder
		// again on top.
		Intent again = alert(started(main, 1).get(0), REMINDER); // not yet agreed to: asked once more on top
		answer(main, again, Activity.RESULT_OK);
		assertTrue(tp.getBoolean("isShowLocationReminder", false));
		// The original reminder, answered after the copy, starts nothing new, so the guide still
		// waits for the GPS answer.
		answer(main, reminder, Activity.RESULT_OK);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Declining the GPS settings is the last answer, and only then is the guide opened and
		// marked as read.
		answer(main, gps, Activity.RESULT_CANCELED);
		Intent guide = started(main, 1).get(0);
		assertEquals(WebViewActivity.class.getName(), className(guide));
		assertEquals("/SuperVisit/OperationGuide.html", guide.getStringExtra("Url"));
		assertEquals(1, tp.getInt("isReadMobileOperationGuide", 0));
	}

	@Test
	public void unconfiguredCompanyChoosesItsSoftwareTypeFirst() throws Exception {
		// With this set the guide later opens in CrossWalkWebActivity rather than WebViewActivity
		// as in the first test.
		tp.putBoolean("XWalkInitCompleted", true);
		TabMainActivity main = launch();
		// No IsRegConfig is stored here, so the software-type dialog is the first and only screen.
		Intent select = started(main, 1).get(0);
		assertEquals(SelectCompanySoftwareTypeDialogActivity.class.getName(), className(select));
		// A second of looper time shows nothing else is started while the dialog is open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(main).getNextStartedActivity());

		SelectCompanySoftwareTypeDialogActivity dialog =
				Robolectric.buildActivity(SelectCompanySoftwareTypeDialogActivity.class, select).setup().get();
		dialog.findViewById(R.id.patrol_software_container).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog.findViewById(R.id.confirm_tv).performClick();
		// The confirm click saves the choice on the server, so the dialog is polled until it
		// finishes.
		for (int i = 0; i < 100 && !dialog.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(dialog.isFinishing());
		// The patrol choice is saved as 4 both on the server and in preferences, and the company
		// becomes configured.
		assertEquals(4, server.company().get("softwareType").getAsInt());
		assertEquals(1, server.company().get("isRegConfig").getAsInt());
		assertEquals(4, tp.getInt("CompanySoftwareType", -1));

		// Once the dialog's result is back, main starts its services, among them
		// LoginIntentService, and then the location reminder.
		shadowOf(main).receiveResult(select, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		List<String> services = new ArrayList<>();
		for (Intent service; (service = shadowOf(main).getNextStartedService()) != null; )
			services.add(className(service));
		assertTrue(services.contains(LoginIntentService.class.getName()));
		Intent reminder = alert(started(main, 1).get(0), REMINDER);
		answer(main, reminder, Activity.RESULT_OK);
		Intent guide = started(main, 1).get(0);
		assertEquals(CrossWalkWebActivity.class.getName(), className(guide));
		assertEquals("/SuperVisit/OperationGuide.html", guide.getStringExtra("Url"));
	}

	@Test
	public void decliningTheLocationReminderLogsOut() throws Exception {
		tp.putInt("IsRegConfig", 1);
		// The session id is taken before launch so the server can be checked for dropping that
		// exact session after logout.
		String session = VagiHttpPost.g_sessionId;
		TabMainActivity main = launch();
		List<Intent> alerts = started(main, 3); // GPS prompt (not high accuracy), reminder, update prompt
		Intent reminder = byTitle(alerts, REMINDER);
		answer(main, reminder, Activity.RESULT_CANCELED);
		Intent login = started(main, 1).get(0);
		assertEquals(LoginActivity.class.getName(), className(login));
		// The login screen is opened with CLEAR_TOP and main finishes; stored login state and the
		// static user bean are cleared too.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.isFinishing());
		assertFalse(server.hasSession(session));
		assertEquals("", tp.getString("UserID", null));
		assertFalse(tp.getBoolean("IsLogined", true));
		assertFalse(tp.getBoolean("AutoLogin", true));
		assertNull(GlobalConfig.USERBEAN_INFO);
	}

	@Test
	@Config(shadows = CheckOnTest.OneAddressGeocoder.class)
	public void theMainScreensAddressIsKeptWithItsTimeForThePhotoScreen() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// Static and shared with other screens, so it is emptied first for the await below to see
		// a fresh address.
		LocationBaseActivity.locationAddressStr = null;
		launch();
		// The address comes from the Geocoder shadow given for this test, applied to the network
		// fix set above.
		assertTrue(Screens.await(() -> "上海市黄浦区人民大道200号".equals(LocationBaseActivity.locationAddressStr)));
		// PhotoDirListActivity reuses an address younger than three minutes
		assertTrue(System.currentTimeMillis() - LocationBaseActivity.locationAddressTime < 180000);
	}

	@Test
	public void onAPhoneThatCanPushTheServerHoldsItsPushTokenUntilLogout() throws Exception {
		// This system property override is what makes the push path run in this test.
		ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
		tp.putInt("IsRegConfig", 1);
		TabMainActivity main = launch();
		List<Intent> alerts = started(main, 3); // GPS prompt, reminder, update prompt
		// the system hands the agent's broadcast to the app's manifest receiver (Robolectric does not)
		List<Intent> sent = new ArrayList<>();
		assertTrue(Screens.await(() -> {
			for (Intent i : shadowOf(app).getBroadcastIntents())
				if (HuaweiPushRevicer.class.getName().equals(className(i)))
					sent.add(i);
			return !sent.isEmpty();
		}));
		// The receiver's onReceive is called by hand with the broadcast the app sent.
		new HuaweiPushRevicer().onReceive(app, sent.get(0));
		assertTrue(Screens.await(() -> server.user("13800000001").has("pushToken")));
		// The token the server holds must equal the static token in TabMainActivity.
		assertEquals(TabMainActivity.token, server.user("13800000001").get("pushToken").getAsString());
		// Declining the reminder logs out, and logging out removes the token from the server.
		answer(main, byTitle(alerts, REMINDER), Activity.RESULT_CANCELED);
		assertEquals(LoginActivity.class.getName(), className(started(main, 1).get(0)));
		assertFalse(server.user("13800000001").has("pushToken"));
	}
}
