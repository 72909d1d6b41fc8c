package com.minerex.bosshelper.fragment;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meedoon.smarttalk.DB.sp.LoginSp;
import com.meedoon.smarttalk.imservice.manager.IMLoginManager;
import com.meedoon.smarttalk.imservice.service.IMService;
import com.minerex.bosshelper.LoggedIn;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.hotfix.UpdateHotfixVersionIntentService;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.LoginActivity;
import com.minerex.bosshelper.ui.ShortcutSettingActivity;
import com.minerex.bosshelper.ui.TabMainActivity;
import com.minerex.bosshelper.ui.WebViewActivity;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.ui.base.CustomAlterSureUpdate;
import com.minerex.bosshelper.ui.mine.AboutUsActivity;
import com.minerex.bosshelper.ui.mine.CheckSettingActivity;
import com.minerex.bosshelper.ui.mine.FeedBackActivity;
import com.minerex.bosshelper.ui.mine.MsgSettingsActivity;
import com.minerex.bosshelper.ui.mine.ServiceAgreementActivity;
import com.minerex.bosshelper.ui.mine.SystemSettingActivity;
import com.minerex.bosshelper.ui.mine.UploadLogActivity;
import com.minerex.bosshelper.ui.mine.UserInfoDetailActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The Mine tab behind the licence check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private TrayPreferencesUtil tp;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = LoggedIn.as("13800000001", "boss2024");
		tp = TrayPreferencesUtil.getInstance(app);
		// These values overwrite what LoggedIn.as stored, including the company's IsRegConfig, for
		// every test in this class.
		tp.putInt("IsRegConfig", 1);
		tp.putBoolean("isShowLocationReminder", true);
	}

	@After
	public void tearDown() {
		LoggedIn.end(server);
	}

	/**
	 * Unlike Screens.await, this fails the test on time-out and checks the condition before the
	 * first wait. Its 200 rounds allow up to 4 seconds of real sleep, for workers and the server,
	 * and 20 seconds of looper time.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError("timed out");
	}

	/** Opens the main screen, lets its start-up prompts come and go, and taps the Mine tab. */
	private MineFragment mineTab(TabMainActivity[] main) throws InterruptedException {
		// The one-element array lets the await lambda read the activity and hands the activity
		// back to the caller.
		main[0] = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		// the start-up's prompts (TabMainTest answers them): the GPS one, then the update one from the server
		await(() -> {
			// Consumes started screens until the update prompt appears; String.valueOf turns a
			// missing title into "null" instead of throwing.
			for (Intent i; (i = shadowOf(main[0]).getNextStartedActivity()) != null; )
				if (String.valueOf(i.getStringExtra("title")).startsWith("升级提醒"))
					return true;
			return false;
		});
		// Drops anything still queued, so that later getNextStartedActivity calls see only what
		// the test's own clicks start.
		while (shadowOf(main[0]).getNextStartedActivity() != null) {
		}
		// Index 3 is the Mine tab, and the click goes to the custom view's parent, which is the
		// tab's own view.
		View tab = ((TabLayout) main[0].findViewById(R.id.tabs)).getTabAt(3).getCustomView();
		((View) tab.getParent()).performClick();
		// Runs the work that the tab switch posted, so the fragment is in place before the search
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the first MineFragment that is not hidden; if there is none, the tap did not
		// show the tab.
		for (Fragment f : main[0].getFragmentManager().getFragments())
			if (f instanceof MineFragment && !f.isHidden())
				return (MineFragment) f;
		throw new AssertionError("Mine tab not shown");
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void showsNameCompanyPictureAndTheWorkAndLocationTimesOfTheStoredGroups() throws Exception {
		// This is a flexible group: the ranges 480 to 720 and 840 to 1080 minutes become
		// 08:00-12:00,14:00-18:00. With '0' marking a working day, workweek 0011111 gives 周一 周二.
		tp.putString("CheckGroup", "{\"groupType\":0,\"checkType\":1,\"workweek\":\"0011111\",\"flexibleCheckWorktimes\":"
				+ "[{\"onduty\":480,\"offwork\":720},{\"onduty\":840,\"offwork\":1080}]}");
		// Location type 1 with workweek 0000000 gives all seven days, and 420 to 1200 minutes
		// gives 07:00-20:00.
		tp.putString("LocationConfig", "{\"config\":{\"type\":1,\"workweek\":\"0000000\",\"locInterval\":5},"
				+ "\"configTimeList\":[{\"onduty\":420,\"offwork\":1200}]}");
		MineFragment mine = mineTab(new TabMainActivity[1]);
		assertEquals("张经理", text(mine, R.id.name_tv));
		assertEquals("示例商贸有限公司", text(mine, R.id.company_tv));
		assertEquals("08:00-12:00,14:00-18:00", text(mine, R.id.timeset));
		assertEquals("周一 周二", text(mine, R.id.weekset));
		assertEquals("07:00-20:00", text(mine, R.id.location_config_time_tv));
		assertEquals("周一 周二 周三 周四 周五 周六 周日", text(mine, R.id.location_config_workweek));
		// The picture arrives later in a static field, so it is awaited before being compared with
		// the ImageView.
		await(() -> MineFragment.bitmap != null);
		ImageView picture = mine.getView().findViewById(R.id.user_img);
		assertEquals(MineFragment.bitmap, ((BitmapDrawable) picture.getDrawable()).getBitmap());
		assertEquals(32, MineFragment.bitmap.getWidth()); // the stand-in's picture of user 2001
	}

	/** Hosts the fragment alone, to see the other ways the rows follow the stored groups. */
	private MineFragment alone() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MineFragment mine = new MineFragment();
		// commitNow adds the fragment at once, so its view already exists when this method
		// returns.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
		return mine;
	}

	private static boolean shown(Fragment f, int id) {
		return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void rowsFollowTheGroupTypeAndFallBackToTheLoginTimes() {
		// no stored group or location config: the login's times, mirrored in the location rows
		MineFragment mine = alone();
		// The login times of 540 and 1080 minutes give 09:00-18:00, and week 0000011 gives Monday
		// to Friday.
		assertEquals("09:00-18:00", text(mine, R.id.timeset));
		assertEquals("周一 周二 周三 周四 周五", text(mine, R.id.weekset));
		assertEquals("09:00-18:00", text(mine, R.id.location_config_time_tv));
		assertEquals("周一 周二 周三 周四 周五", text(mine, R.id.location_config_workweek));

		// a fixed group; a location config that does not locate
		tp.putString("CheckGroup", "{\"groupType\":0,\"checkType\":0,\"onduty\":510,\"offwork\":1050,\"workweek\":\"0000001\"}");
		tp.putString("LocationConfig", "{\"config\":{\"type\":0}}");
		mine = alone();
		// 510 and 1050 minutes give 08:30-17:30, and 0000001 leaves only Sunday off.
		assertEquals("08:30-17:30", text(mine, R.id.timeset));
		assertEquals("周一 周二 周三 周四 周五 周六", text(mine, R.id.weekset));
		// Type 0 shows 不定位 and hides the location week row.
		assertEquals("不定位", text(mine, R.id.location_config_time_tv));
		assertFalse(shown(mine, R.id.location_workweek_container));

		// a schedule group: the schedule row instead of the times; no location rows without a config
		tp.putString("CheckGroup", "{\"groupType\":1}");
		tp.putString("LocationConfig", "");
		mine = alone();
		assertFalse(shown(mine, R.id.fix_check_settings_container));
		assertFalse(shown(mine, R.id.location_config_container));
		mine.getView().findViewById(R.id.work_schedule_container).performClick();
		Intent schedule = shadowOf(mine.getActivity()).getNextStartedActivity();
		// The intent the schedule row starts carries the schedule page path as its Url extra.
		assertEquals("/SuperVisit/ScheduleManagement.html", schedule.getStringExtra("Url"));

		// the standard software type has no guide, WeChat binding or location rows
		tp.putInt("SoftwareType", 0);
		mine = alone();
		assertFalse(shown(mine, R.id.operation_guide));
		assertFalse(shown(mine, R.id.bind_weixin_container));
		assertFalse(shown(mine, R.id.location_config_container));

		// no login profile (the process was started again) and no stored group: no work week to show
		GlobalConfig.USERBEAN_INFO = null;
		tp.putString("CheckGroup", "");
		mine = alone();
		// Without the login profile or a stored group, the week row comes out empty instead of
		// failing.
		assertEquals("", text(mine, R.id.weekset));
	}

	@Test
	public void eachEntryOpensItsScreenAndTheNamedOnesCarryLeftText() throws Exception {
		// Stores these function ids as the role authority before the tab is built.
		LoggedIn.grant(30201, 20100);
		TabMainActivity[] main = new TabMainActivity[1];
		MineFragment mine = mineTab(main);
		// Each row holds the view to click and the screen it must start. It also holds the
		// expected extra: Url for web pages and LeftText for other screens, where null means the
		// extra is absent.
		Object[][] entries = {
				{R.id.user_info_container, UserInfoDetailActivity.class, null},
				{R.id.feedback_button, FeedBackActivity.class, "我的"},
				{R.id.upload_log_button, UploadLogActivity.class, null},
				{R.id.agreement_layout, ServiceAgreementActivity.class, "我的"},
				{R.id.about, AboutUsActivity.class, "我的"},
				{R.id.shortcut_setting_container, ShortcutSettingActivity.class, "我的"},
				{R.id.check_setting_container, CheckSettingActivity.class, null},
				{R.id.system_setting_container, SystemSettingActivity.class, null},
				{R.id.message_setting_container, MsgSettingsActivity.class, null},
				{R.id.operation_guide, WebViewActivity.class, "/SuperVisit/OperationGuide.html"},
				{R.id.bind_weixin_container, WebViewActivity.class, "/SuperVisit/WebchatBind.html"},
				{R.id.remind_setting_container, WebViewActivity.class, "/SuperVisit/MessageRemindSetting.html"},
		};
		for (Object[] entry : entries) {
			mine.getView().findViewById((Integer) entry[0]).performClick();
			// Takes the screen this click started; a click that starts none yields null and fails
			// the class check.
			Intent screen = shadowOf(main[0]).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), className(screen));
			if (entry[1] == WebViewActivity.class) {
				assertEquals(entry[2], screen.getStringExtra("Url"));
			} else {
				assertEquals(entry[2], screen.getStringExtra("LeftText"));
			}
		}
		// Opens AboutUsActivity on its own with LeftText, to check that the text appears as the
		// screen's first visible text.
		Activity about = Robolectric.buildActivity(AboutUsActivity.class,
				new Intent(app, AboutUsActivity.class).putExtra("LeftText", "我的")).setup().get();
		assertTrue(Screens.texts(about.getWindow().getDecorView()).startsWith("我的\n"));
	}

	@Test
	public void clearCacheDeletesAllButTheKeptFiles() throws Exception {
		// Before the test marks external storage as mounted, the button only reports that there is
		// no cache.
		alone().getView().findViewById(R.id.cleaar_cache_button).performClick();
		assertEquals("无缓存，无需清理", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
		File dir = new File(Environment.getExternalStorageDirectory(), "smartwork");
		File photo = new File(dir, "photo/a.jpg");
		File log = new File(dir, "Log.txt");
		photo.getParentFile().mkdirs();
		// The photo is 2048 bytes and Log.txt is 4096. The expected 2.00KB is 2048 / 1024, so the
		// log is not counted.
		Files.write(photo.toPath(), new byte[2048]);
		Files.write(log.toPath(), new byte[4096]);
		TabMainActivity[] main = new TabMainActivity[1];
		MineFragment mine = mineTab(main);
		await(() -> text(mine, R.id.cache_size_tv).equals("2.00KB"));

		mine.getView().findViewById(R.id.cleaar_cache_button).performClick();
		Intent ask = shadowOf(main[0]).getNextStartedActivity();
		assertEquals("确定要清除缓存吗？", ask.getStringExtra("message"));
		// Answers the confirm screen with RESULT_OK, passing its own intent back as the data.
		shadowOf(main[0]).receiveResult(ask, Activity.RESULT_OK, ask);
		// The size row is awaited because it updates after the clear; afterwards the photo folder
		// is gone and Log.txt remains.
		await(() -> text(mine, R.id.cache_size_tv).equals("0B"));
		assertFalse(photo.getParentFile().exists());
		assertTrue(log.exists());
	}

	@Test
	public void resetUnzipsTheBundledPagesAgain() throws Exception {
		File guide = new File(app.getFilesDir(), "SuperVisit/OperationGuide.html");
		// 14 and 3 differ from the 13 and 0 checked after the reset, so those later checks show
		// that the reset rewrote both values.
		tp.putInt("HotfixVersion1", 14);
		tp.putInt("HotfixVersion2", 3);
		TabMainActivity[] main = new TabMainActivity[1];
		MineFragment mine = mineTab(main);
		mine.getView().findViewById(R.id.revert).performClick();
		Intent ask = shadowOf(main[0]).getNextStartedActivity();
		assertEquals("是否确定重置软件？", ask.getStringExtra("message"));
		shadowOf(main[0]).receiveResult(ask, Activity.RESULT_OK, ask);
		Intent[] done = new Intent[1];
		// The one-element array carries the started intent out of the lambda.
		await(() -> (done[0] = shadowOf(main[0]).getNextStartedActivity()) != null);
		assertEquals(CustomAlterSureUpdate.class.getName(), className(done[0]));
		assertEquals("重置完成", done[0].getStringExtra("message"));
		// The guide page exists under files/SuperVisit again after the reset.
		assertTrue(guide.isFile());
		assertEquals(13, tp.getInt("HotfixVersion1", 0));
		assertEquals(0, tp.getInt("HotfixVersion2", -1));
		assertEquals(734, tp.getInt("WebVersion", 0));
		boolean hotfixService = false;
		// Drains every started service and notes whether the hotfix update service was among them.
		for (Intent s; (s = shadowOf(main[0]).getNextStartedService()) != null; )
			hotfixService |= UpdateHotfixVersionIntentService.class.getName().equals(className(s));
		assertTrue(hotfixService);
	}

	@Test
	public void logoutEndsTheServerSessionClearsTheKeysLogsOutOfImAndGoesToLogin() throws Exception {
		IMLoginManager im = IMLoginManager.instance();
		// Logs the IM manager in first, so the logout below can be seen to end that login.
		im.onStartIMManager(app);
		im.login("13800000001@1001", MD5.getMD5("boss2024"));
		await(im::isLogined);
		// Keeps the session that LoggedIn.as opened, so the server can be asked about it after the
		// logout.
		String session = VagiHttpPost.g_sessionId;
		TabMainActivity[] main = new TabMainActivity[1];
		MineFragment mine = mineTab(main);

		mine.getView().findViewById(R.id.logout_button).performClick();
		Intent[] login = new Intent[1];
		await(() -> (login[0] = shadowOf(main[0]).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), className(login[0]));
		// Tests the CLEAR_TOP bit alone, since other flags may be set as well.
		assertTrue((login[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main[0].isFinishing());
		assertFalse(server.hasSession(session));
		// The defaults passed here differ from the expected values, so each check shows the key
		// was actually written, not merely absent; UserID must be empty, not missing.
		assertEquals("", tp.getString("UserID", null));
		assertFalse(tp.getBoolean("IsLogined", true));
		assertFalse(tp.getBoolean("AutoLogin", true));
		assertNull(GlobalConfig.USERBEAN_INFO);
		assertFalse(im.isLogined());
		assertNull(LoginSp.instance().getLoginIdentity());
	}

	@Test
	public void messageSettingsTogglesPersistAndNoDisturbExcludesSoundAndVibration() throws Exception {
		// Binding to IMService in this test returns the real service's binder, so the settings
		// screen gets a live service.
		IMService service = Robolectric.setupService(IMService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, IMService.class),
				new ComponentName(app, IMService.class), service.onBind(null));
		TabMainActivity[] main = new TabMainActivity[1];
		mineTab(main).getView().findViewById(R.id.message_setting_container).performClick();
		Intent open = shadowOf(main[0]).getNextStartedActivity();

		MsgSettingsActivity settings = Robolectric.buildActivity(MsgSettingsActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox noDisturb = settings.findViewById(R.id.NotificationNoDisturbCheckbox);
		CheckBox sound = settings.findViewById(R.id.notifyGotSoundCheckBox);
		CheckBox vibration = settings.findViewById(R.id.notifyGotVibrationCheckBox);
		// The defaults are no-disturb off, sound on and vibration on; turning no-disturb on clears
		// both of the others.
		assertEquals("false true true", noDisturb.isChecked() + " " + sound.isChecked() + " " + vibration.isChecked());
		noDisturb.performClick();
		assertEquals("true false false", noDisturb.isChecked() + " " + sound.isChecked() + " " + vibration.isChecked());
		vibration.performClick();

		// A new screen built from the same intent reads the stored state: turning vibration back
		// on has turned no-disturb off, and sound stays off.
		settings = Robolectric.buildActivity(MsgSettingsActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		noDisturb = settings.findViewById(R.id.NotificationNoDisturbCheckbox);
		sound = settings.findViewById(R.id.notifyGotSoundCheckBox);
		vibration = settings.findViewById(R.id.notifyGotVibrationCheckBox);
		assertEquals("false false true", noDisturb.isChecked() + " " + sound.isChecked() + " " + vibration.isChecked());
	}
}
