package com.minerex.bosshelper.service;

import static com.minerex.bosshelper.Screens.await;
import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.minerex.bosshelper.LoggedIn;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.DatabaseManagerUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * Background location: SmartWorkService's alarm reaches MyWakefulReceiver, which starts the location service under a
 * wake lock; the service takes a fix, uploads it to the stand-in (or keeps it in the local database until the server
 * can be reached) and lets the proximity sensor set the in-pocket flag meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	/**
	 * The fake proximity sensor registered with the sensor manager; events are sent as if from it.
	 */
	private Sensor proximity;

	@Before
	public void setUp() throws Exception {
		Screens.usePhoneInstrumentation();
		server = StandInServer.start();
		LoggedIn.as(server, "13800000001", "boss2024");
		// This 300 s is where the alarm's expected interval of 300 × 1000 ms in fireAlarm comes
		// from.
		TrayPreferencesUtil.getInstance(app).putInt("GPSUploadInterval", 300);
		// A static that would otherwise carry one test's reading into the next.
		ProximitySensorEventListener.isPhoneInPocket = false;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensorManager()).addSensor(proximity);
		// Clears services started during setup, so the next started service seen in fireAlarm is
		// the receiver's.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		server.stop();
		LoggedIn.reset();
	}

	private LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private SensorManager sensorManager() {
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	/** The device reports a network fix (WGS-84). */
	private void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Accuracy 25 is what the upload reports as Precision "25".
		fix.setAccuracy(25);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	/** Runs the location service for one start with this intent until it has stopped itself. */
	private void runLocationService(Class<? extends LocationService> type, Intent start, double lat, double lon) throws Exception {
		LocationService service = Robolectric.buildService(type, start).create().get();
		// onStartCommand is called by hand with start id 1, and the fix is simulated only after
		// it, so the service's location listener is already registered.
		service.onStartCommand(start, 0, 1);
		fix(lat, lon);
		assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
	}

	/** SmartWorkService started as StartServiceWorker does: the upload alarm it leaves. */
	private ShadowAlarmManager.ScheduledAlarm startSmartWork() {
		// create() then startCommand runs the service's own start path, which schedules the upload
		// alarm.
		Robolectric.buildService(SmartWorkService.class, new Intent(app, SmartWorkService.class)).create().startCommand(0, 1);
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	/** The alarm SmartWorkService set, fired: the receiver's started service. */
	private Intent fireAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = startSmartWork();
		// A repeating wake-up alarm every 300 000 ms whose operation is a broadcast PendingIntent.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(300 * 1000L, alarm.interval);
		assertTrue(shadowOf(alarm.operation).isBroadcast());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyWakefulReceiver.class.getName(), className(fired));
		// Delivered directly on the test thread, so the receiver's wake lock and started service
		// exist when this returns.
		new MyWakefulReceiver().onReceive(app, fired);
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void theAlarmStartsTheServiceWhichUploadsAPointAndWatchesTheProximitySensor() throws Exception {
		Intent start = fireAlarm();
		assertEquals(LocationService.class.getName(), className(start));
		assertTrue(start.getBooleanExtra("isRegisterProximitySensor", false));
		// The lock the receiver took while starting the service.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		LocationService service = Robolectric.buildService(LocationService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// A 0 reading sets the in-pocket flag and a 5 clears it, proving the service registered a
		// listener on the sensor.
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).build());
		assertTrue(ProximitySensorEventListener.isPhoneInPocket);
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{5f}).build());
		assertFalse(ProximitySensorEventListener.isPhoneInPocket);

		fix(31.2304, 121.4737);
		assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
		// Stopping the service released the receiver's wake lock.
		assertFalse(wakeLock.isHeld());
		Map<String, String> sent = server.lastParams("addLocationInfoRecord");
		assertNotNull(sent);
		assertEquals("0", sent.get("State"));
		assertEquals(31.2304, Double.parseDouble(sent.get("Lat")), 1e-5);
		assertEquals(121.4737, Double.parseDouble(sent.get("Lng")), 1e-5);
		assertEquals("25", sent.get("Precision"));
		service.onDestroy();
		// onDestroy unregisters the proximity listener.
		assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
	}

	@Test
	public void withoutTheServerThePointIsKeptAndSentBeforeTheNextOne() throws Exception {
		Intent start = new Intent(app, LocationService.class);
		VagiHttpPost.HttpUrlBase = "http://127.0.0.1:9/SmartWork/";
		runLocationService(LocationService.class, start, 31.2304, 121.4737);
		DatabaseManagerUtils database = new DatabaseManagerUtils(app);
		assertEquals(1, database.getFromDatabase(50, 2001).size());
		assertEquals(null, server.lastParams("addLocationInfoRecord"));

		VagiHttpPost.HttpUrlBase = server.baseUrl();
		runLocationService(LocationService.class, start, 31.2397, 121.4998);
		assertEquals(0, database.getFromDatabase(50, 2001).size());
		database.destroyDatabase();
		assertEquals("0", server.lastParams("addLocationInfoRecord").get("State"));
		List<NameValuePair> query = new ArrayList<>();
		query.add(new BasicNameValuePair("userID", "2001"));
		query.add(new BasicNameValuePair("startTime", "" + TimerTool.GetTodayBegin()));
		// Today's timeline runs from today's start plus 86400 s, one day, and must hold both
		// points.
		query.add(new BasicNameValuePair("endTime", "" + (TimerTool.GetTodayBegin() + 86400)));
		JSONObject timeline = new JSONObject(VagiHttpPost.sendMessage("queryUserTimelineGPSInfoRecordList", query));
		assertEquals(2, timeline.getJSONObject("trackTimeLineInfo").getJSONArray("trackTimelineList").length());
	}

	@Test
	public void onEmui8TheAlarmStartsTheLocationServiceInTheForeground() throws Exception {
		// With this property set, the receiver starts EMUI8LocationService, which runs in the
		// foreground with a notification.
		ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_8.0.0");
		Intent start = fireAlarm();
		assertEquals(EMUI8LocationService.class.getName(), className(start));
		LocationService service = Robolectric.buildService(EMUI8LocationService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		assertEquals("正在定位", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
		fix(31.2304, 121.4737);
		assertTrue(await(() -> shadowOf(service).isStoppedBySelf()));
		assertEquals("0", server.lastParams("addLocationInfoRecord").get("State"));
	}

	@Test
	public void aRestartKeepsThePendingUploadAlarmUnlessTheIntervalChanged() throws Exception {
		// A restart 10 ms later with the same interval keeps the old trigger time, so the pending
		// alarm is not re-armed.
		long due = startSmartWork().triggerAtTime;
		Thread.sleep(10);
		assertEquals(due, startSmartWork().triggerAtTime);
		TrayPreferencesUtil.getInstance(app).putInt("GPSUploadInterval", 600);
		ShadowAlarmManager.ScheduledAlarm changed = startSmartWork();
		assertEquals(600 * 1000L, changed.interval);
		// Changing the interval to 600 s re-arms the alarm, with a trigger more than 300 s after
		// the old one.
		assertTrue(changed.triggerAtTime > due + 300 * 1000L);
	}

	/** The company's location setting as the login stores it: type 0 不定位, 1 custom windows (minutes) on work days. */
	private void locationConfig(int type, String workweek, int onduty, int offwork) {
		// Builds the config JSON with one time window and a 300 s interval inside the config.
		TrayPreferencesUtil.getInstance(app).putString("LocationConfig", "{\"config\":{\"type\":" + type + ",\"workweek\":\""
				+ workweek + "\",\"locInterval\":300},\"configTimeList\":[{\"onduty\":" + onduty + ",\"offwork\":" + offwork + "}]}");
	}

	@Test
	public void thePointIsTakenAndSentOnlyWhenTheLocationSettingAllows() throws Exception {
		Intent start = new Intent(app, LocationService.class);
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so +5 mod 7 maps Monday to 0 and
		// Sunday to 6.
		int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7; // workweek starts on Monday
		// Seven flags with only today's set to 0; by the final assertion, 0 marks a day when
		// locating applies.
		String onlyToday = "1111111".substring(0, day) + "0" + "1111111".substring(day + 1);
		// Type 0 turns locating off, so nothing is sent even with a whole-day window.
		locationConfig(0, "0000000", 0, 1439);
		runLocationService(LocationService.class, start, 31.2304, 121.4737);
		// Only today is 1, so today is not a locating day and the whole-day window still sends
		// nothing.
		locationConfig(1, "0000000".substring(0, day) + "1" + "0000000".substring(day + 1), 0, 1439);
		runLocationService(LocationService.class, start, 31.2304, 121.4737);
		// Today is a locating day, but the window opens 2 minutes from now, so nothing is sent
		// yet.
		locationConfig(1, onlyToday, minute + 2, minute + 3);
		runLocationService(LocationService.class, start, 31.2304, 121.4737);
		assertNull(server.lastParams("addLocationInfoRecord"));
		// The window now spans the current minute, so this run uploads its point.
		locationConfig(1, onlyToday, minute - 1, minute + 2);
		runLocationService(LocationService.class, start, 31.2304, 121.4737);
		assertEquals("0", server.lastParams("addLocationInfoRecord").get("State"));
	}

	@Test
	public void exceptionRecordsAreUploadedAndDeletedOrKeptWhileOffline() {
		DatabaseManagerUtils database = new DatabaseManagerUtils(app);
		VagiHttpPost.HttpUrlBase = "http://127.0.0.1:9/SmartWork/";
		// Offline, the exception record stays in the database for user 2001.
		Robolectric.buildService(UploadExceptionLocationInfoIntentService.class).create().get().onHandleIntent(new Intent());
		assertEquals(1, database.getExceptionLocationInfoFromDatabase(50, 2001).size());

		VagiHttpPost.HttpUrlBase = server.baseUrl();
		// the Mine tab's logout starts the upload and at once ends the session
		VagiHttpPost.sendMessage("UserLogout", new ArrayList<NameValuePair>());
		Robolectric.buildService(UploadExceptionLocationInfoIntentService.class).create().get()
				.onHandleIntent(new Intent().putExtra("isLogout", true).putExtra("userId", 2001));
		assertEquals(0, database.getExceptionLocationInfoFromDatabase(50, 2001).size());
		database.destroyDatabase();
		JsonArray stored = server.user("13800000001").getAsJsonArray("exceptionLocationInfos");
		assertEquals(2, stored.size());
		// Two records are stored, the kept one and the logout one; their isLogout values sum to 1,
		// so one of them carries the logout mark.
		assertEquals(1, stored.get(0).getAsJsonObject().get("isLogout").getAsInt() + stored.get(1).getAsJsonObject().get("isLogout").getAsInt());
	}
}
