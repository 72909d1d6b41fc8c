/*
 * Exercises the app's background services and receivers under Robolectric. Each one is started the
 * way the app starts it, then run by hand on the test thread. setUp logs a user in against a
 * StandInServer and clears the broadcasts and started services the login left, so the helpers see
 * only what each test causes. broadcasts() drains the shadow's broadcast list on every call, and
 * deliver() hands an explicit broadcast to a new instance of its receiver. Results are read from
 * the server's recorded parameters and uploads, the log file, preferences, the job scheduler, the
 * alarm manager and the notification manager.
 */
package com.minerex.bosshelper.service;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.meedoon.smartworker.jni.AlarmTaskReceiver;
import com.minerex.bosshelper.LoggedIn;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.ui.LoginActivity;
import com.minerex.bosshelper.ui.SelectCompanySoftwareTypeDialogActivity;
import com.minerex.bosshelper.ui.TabMainActivity;
import com.minerex.bosshelper.ui.mine.UploadLogActivity;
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
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The background services behind the licence check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private UserBean user;
	private TrayPreferencesUtil tp;

	@Before
	public void setUp() throws Exception {
		Screens.usePhoneInstrumentation();
		server = StandInServer.start();
		user = LoggedIn.as(server, "13800000001", "boss2024");
		tp = TrayPreferencesUtil.getInstance(app);
		// LoggedIn.as sends broadcasts and starts services, and clearing them keeps startedService
		// and broadcasts from returning those.
		shadowOf(app).clearBroadcastIntents();
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		server.stop();
		LoggedIn.reset();
	}

	private String log() throws Exception {
		File file = new File(new File(app.getFilesDir(), "log"), "log.txt");
		// A missing log file reads as empty, so contains() checks fail instead of throwing.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** The next service the app started, checked by class. */
	private Intent startedService(Class<?> type) {
		// Each call removes one intent from the queue, so calls must follow the order in which the
		// services were started.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), className(intent));
		return intent;
	}

	/** The broadcasts sent since the last call, to the receiver each names, and clears them. */
	private List<String> broadcasts() {
		List<String> names = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Explicit broadcasts are named by their target class and implicit ones by their
			// action, for example "com.smartwork.timediff".
			names.add(intent.getComponent() != null ? className(intent) : intent.getAction());
		}
		shadowOf(app).clearBroadcastIntents();
		return names;
	}

	/**
	 * Hands an explicit broadcast to a new instance of the manifest receiver it names, as the system does
	 * (Robolectric delivers only to receivers with an intent-filter).
	 */
	private void deliver(Intent intent) throws Exception {
		// The receiver needs a public no-argument constructor, and each delivery gets a fresh
		// instance.
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(className(intent)).getConstructor().newInstance();
		receiver.onReceive(app, intent);
	}

	@Test
	public void silentReLoginMeetsTheLicenceRefusalAndOnlyLogsIt() throws Exception {
		// the seed company has IsRegConfig 0: TabMainActivity asks for the software type, and choosing one
		// logs in again in the background
		TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		Intent select;
		// Skips every other activity TabMainActivity starts until the company software type one
		// turns up.
		do {
			select = shadowOf(tab).getNextStartedActivity();
		} while (!SelectCompanySoftwareTypeDialogActivity.class.getName().equals(className(select)));
		// Clearing here, just before the result, means the first service read below comes from
		// choosing the type.
		shadowOf(app).clearStartedServices();
		shadowOf(tab).receiveResult(select, Activity.RESULT_OK, new Intent());
		Intent start = startedService(LoginIntentService.class);
		// The result is dropped, so the later moduleupdate check sees only broadcasts from the
		// re-login.
		broadcasts();

		// onHandleIntent runs the re-login synchronously, so the server and log can be checked
		// right after.
		Robolectric.buildService(LoginIntentService.class, start).create().get().onHandleIntent(start);

		Map<String, String> sent = server.lastParams("UserLoginWithCompany");
		assertEquals("13800000001", sent.get("Telephone"));
		assertEquals(MD5.getMD5("boss2024"), sent.get("Password"));
		assertEquals("demo", sent.get("CompanyToken"));
		// The server answers with ActionResult 45, and the service only writes that to the log.
		assertTrue(log().contains("Login service error:server return error. ActionResult = 45"));
		// nothing of a successful login follows the refusal
		assertSame(user, GlobalConfig.USERBEAN_INFO);
		assertFalse(broadcasts().contains("com.minerex.moduleupdate"));
		assertNull(server.lastParams("queryCustomFormMenuList"));
		// -1 is the default, so the interval a successful login would store was never written.
		assertEquals(-1, tp.getInt("GPSUploadInterval", -1));
	}

	@Test
	public void silentReLoginWithoutUserOrServerSendsNothingAndLogs() throws Exception {
		// An empty UserID is enough to stop the service before it sends the request.
		tp.putString("UserID", "");
		Robolectric.buildService(LoginIntentService.class).create().get().onHandleIntent(new Intent());
		assertNull(server.lastParams("UserLoginWithCompany"));
		assertTrue(log().contains("userIDStr == null Logoutee"));

		tp.putString("UserID", user.getUserId());
		// With the user restored but the server stopped, the request fails on the network and the
		// user bean is kept.
		server.stop();
		Robolectric.buildService(LoginIntentService.class).create().get().onHandleIntent(new Intent());
		assertTrue(log().contains("service Login network error."));
		assertSame(user, GlobalConfig.USERBEAN_INFO);
	}

	@Test
	public void serverTimeIsStoredAsTimeDiff() {
		// the login starts SmartWorkService asking for the server's time
		Intent work = new Intent(app, SmartWorkService.class).putExtra("SynServerTime", true);
		// The SynServerTime extra makes SmartWorkService start the query service that is read
		// next.
		Robolectric.buildService(SmartWorkService.class, work).create().startCommand(0, 1);
		Intent query = startedService(QueryServerTimeIntentService.class);

		Robolectric.buildService(QueryServerTimeIntentService.class, query).create().get().onHandleIntent(query);

		assertNotNull(server.lastParams("queryTimeStamp"));
		// Integer.MIN_VALUE as the default makes a missing key fail the bound below.
		int diff = tp.getInt("TimeDiff", Integer.MIN_VALUE);
		assertTrue("TimeDiff " + diff, Math.abs(diff) <= 2); // the stand-in's clock is this machine's
		// Exactly one broadcast follows, with this action.
		assertEquals(List.of("com.smartwork.timediff"), broadcasts());
	}

	@Test
	public void uploadLogSendsTheLogFileWithTheSession() throws Exception {
		UploadLogActivity screen = Robolectric.buildActivity(UploadLogActivity.class).setup().get();
		screen.findViewById(R.id.upload_log_btn).performClick();
		Intent start = startedService(UploadLogIntentService.class);
		// The bytes are read before the upload so they can be compared byte for byte, and a
		// non-empty log keeps that comparison meaningful.
		byte[] logged = log().getBytes(StandardCharsets.UTF_8);
		assertTrue(logged.length > 0);

		Robolectric.buildService(UploadLogIntentService.class, start).create().get().onHandleIntent(start);

		assertArrayEquals(logged, server.uploads().get("log.txt"));
		assertEquals("0", server.lastParams("UploadLogFile").get("PicFolder"));
	}

	@Test
	public void backgroundStartersEachBroadcastToAlarmTaskReceiver() throws Exception {
		// TabMainActivity schedules MyJobService and enqueues StartServiceWorker, which runs at once
		Robolectric.buildActivity(TabMainActivity.class).setup();
		// Advancing the main looper by 10 ms lets the enqueued worker run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		String alarmTask = AlarmTaskReceiver.class.getName();
		assertTrue(broadcasts().contains(alarmTask));
		// ... and it enqueues itself again for a minute later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// After 61 seconds the worker's run, re-enqueued for a minute after the first, has
		// broadcast too.
		assertTrue(broadcasts().contains(alarmTask));

		JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
		assertEquals(MyJobService.class.getName(), job.getService().getClassName());
		assertTrue(job.isPeriodic() && job.isPersisted());
		MyJobService jobService = Robolectric.buildService(MyJobService.class).create().get();
		// This JobParameters constructor takes the job's id and extras and leaves the rest null or
		// false. onStartJob returning true means the job goes on running after the call.
		assertTrue(jobService.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
				false, false, false, null, null, null)));
		// Idling runs the job's posted work, after which it must have called jobFinished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(jobService).getIsJobFinished());
		assertEquals(List.of(alarmTask), broadcasts());

		// the daemon's :process1 receiver starts Service1
		new Receiver1().onReceive(app, new Intent());
		Robolectric.buildService(Service1.class, startedService(Service1.class)).create();
		// The intent is kept before broadcasts() below clears the list, so it can be delivered
		// twice later.
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(List.of(alarmTask), broadcasts());

		// AlarmTaskReceiver starts the background service while logged in, and nothing after logout
		shadowOf(app).clearStartedServices();
		deliver(sent);
		startedService(SmartWorkService.class);
		tp.putBoolean("IsLogined", false);
		// The same broadcast, delivered once IsLogined is false, must start nothing.
		deliver(sent);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void checkRemindersFireForEachWorkdayWhileLoggedIn() throws Exception {
		// fixed hours 9:00-18:00; a '0' in the work week is a day to remind (here Monday to Friday)
		tp.putString("CheckGroup", "{\"checkType\":0,\"onduty\":540,\"offwork\":1080,\"workweek\":\"0000011\"}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// configCheckAlarm reads CheckGroup, where onduty 540 and offwork 1080 are minutes of the
		// day, 9:00 and 18:00.
		login.configCheckAlarm();

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		// Two alarms for each of five workdays give 10, and their ids 100001 to 100010 are saved
		// in AlarmIdList.
		assertEquals(10, alarms.size());
		assertEquals("[100001,100002,100003,100004,100005,100006,100007,100008,100009,100010]",
				tp.getString("AlarmIdList", ""));
		List<String> times = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms) {
			assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
			assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			Calendar at = Calendar.getInstance();
			// Converts the elapsed-time trigger to wall time. The added 30 s keeps drift between
			// the two clock reads from moving a trigger set on a whole minute into the minute
			// before.
			at.setTimeInMillis(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() + System.currentTimeMillis() + 30000);
			times.add(at.get(Calendar.DAY_OF_WEEK) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		}
		for (int day = Calendar.MONDAY; day <= Calendar.FRIDAY; day++) {
			// The reminders fall 5 minutes before onduty (535, 8:55) and 1 minute after offwork
			// (1081, 18:01). The minute is not zero-padded, so 18:01 prints as "18:1".
			assertTrue(times.toString(), times.contains(day + " 8:55") && times.contains(day + " 18:1"));
		}

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<>();
		shadowOf(app).clearBroadcastIntents();
		for (ScheduledAlarm alarm : alarms) {
			shadowOf(am).fireAlarm(alarm);
		}
		List<Intent> fired = new ArrayList<>(shadowOf(app).getBroadcastIntents());
		// Each fired alarm produced one broadcast, and each is delivered by hand since its
		// receiver is named explicitly.
		assertEquals(10, fired.size());
		for (Intent intent : fired) {
			deliver(intent);
		}
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			texts.add(n.extras.getString(Notification.EXTRA_TEXT));
		}
		texts.sort(null);
		// The ten deliveries leave one notification of each reminder kind.
		assertEquals(List.of("上班打卡提醒", "下班打卡提醒"), texts);

		nm.cancelAll();
		tp.putBoolean("IsLogined", false);
		// Once logged out, a fired reminder posts nothing.
		deliver(fired.get(0));
		assertEquals(0, shadowOf(nm).size());
	}
}
