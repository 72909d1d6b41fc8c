/*
 * Drives the check-on screen through check-ins inside the place, outside it, at a place moved
 * mid-test and while still locating, and through the links its authorities allow. setUp copies the
 * default seed into a temp file with its own shift rules, starts the backend from it, grants
 * location permissions and enables GPS. OneAddressGeocoder makes every reverse lookup return
 * ADDRESS, so a screen whose address line shows ADDRESS has used a fix. openAt launches the
 * screen, waits for both shift pages, feeds a fix and waits for that address, and check then taps
 * a page button and answers its question. Tests read what was sent with lastParams after a toast
 * reports the outcome.
 */
package com.minerex.bosshelper.ui.attendance;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.BatteryManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.service.SmartWorkService;
import com.minerex.bosshelper.ui.WebViewActivity;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/**
 * Check in and out on the device: the position comes from the LocationManager, the address from the Geocoder.
 * The stand-in's rules are two shifts: the first sets no times, the second starts at 00:00 and ends at 23:59,
 * so a check-in there is late and a check-out early at any time of the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckOnTest.OneAddressGeocoder.class)
public class CheckOnTest extends AttendanceTestBase {
	/**
	 * The one address the geocoder shadow returns; the waits compare the screen's location text
	 * with it.
	 */
	static final String ADDRESS = "上海市黄浦区人民大道200号";

	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, ADDRESS);
			return Collections.singletonList(address);
		}
	}

	/**
	 * The temp seed written in setUp; a test can rewrite it and restart the server to change the
	 * rules while a screen is open.
	 */
	private Path seed;

	@Before
	public void setUp() throws Exception {
		seed = Files.createTempFile("seed", ".json");
		JsonObject json = JsonParser.parseString(Files.readString(Paths.get(StandInServer.DEFAULT_SEED))).getAsJsonObject();
		// Replaces the seed's checkTimes with the two shifts described above. -1 leaves a shift's
		// times unset, and 0 and 1439 are minutes of the day: 1439 = 23*60+59.
		json.getAsJsonObject("attendance").add("checkTimes", JsonParser.parseString(
				"[{onduty:-1,offwork:-1,inPhotoType:0,outPhotoType:0},{onduty:0,offwork:1439,inPhotoType:0,outPhotoType:0}]"));
		Files.writeString(seed, json.toString(), StandardCharsets.UTF_8);
		// The server is started from this seed, so the file has to be written before this call.
		loginWith("[30101,30112,30113]", seed);
		// Permissions and an enabled GPS provider are in place before any screen opens, so
		// simulateFix has a provider to deliver through.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Opens the screen, waits for the rules, sets the device position and waits until the screen has used it. */
	private NewCheckOnActivity openAt(double lat, double lon) throws Exception {
		NewCheckOnActivity a = launch(NewCheckOnActivity.class, new Intent().putExtra("LeftText", "考勤管理"));
		ViewPager pager = (ViewPager) a.findViewById(R.id.check_viewpager);
		// The pager holds two children once the rules have loaded, one page per shift.
		assertTrue(await(() -> pager.getChildCount() == 2));
		simulateFix(lat, lon);
		assertTrue(await(() -> ADDRESS.equals(((TextView) a.findViewById(R.id.mylocations)).getText().toString())));
		Thread.sleep(1500); // the screen polls for the fix once a second before it takes checks
		// With a condition that is already true, await only drains the work that piled up on the
		// main looper during the sleep.
		await(() -> true);
		return a;
	}

	/**
	 * Stamps the fix with the current wall clock and elapsed-realtime clock so it reads as new; 10
	 * is the accuracy in meters, as Location.setAccuracy takes it.
	 */
	private static void simulateFix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	/** A screen still locating waits 30 s for a fix and then toasts into whatever test runs: it gets one and stops. */
	@After
	public void endTheLocatingWait() throws Exception {
		// These are the in-place coordinates used by openAt, so the fix is a plain one at the
		// check place.
		simulateFix(31.2305, 121.4738);
		await(() -> true);
		Thread.sleep(1100); // the wait looks for the fix once a second
		await(() -> true);
	}

	/**
	 * Looks a page up by its tag, which holds the page index as an Integer, because ViewPager's
	 * child order need not follow page order. It throws AssertionError when no child carries that
	 * tag.
	 */
	private static View page(Activity a, int index) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.check_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag()))
				return pager.getChildAt(i);
		throw new AssertionError("no page " + index);
	}

	private static void swipeToNextPage(ViewPager pager) throws InterruptedException {
		// Fakes a right-to-left drag at mid height, from 20 px inside the right edge to x = 20,
		// over 100 ms, which moves the pager to the next page; the await lets the scroll settle.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		float right = pager.getWidth() - 20;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, right / 2, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
		await(() -> true);
	}

	/** Taps a button of a page, checks the question and answers it with OK. */
	private static void check(Activity a, int page, int button, String message) {
		page(a, page).findViewById(button).performClick();
		Intent alert = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomAlertActivity.class.getName(), className(alert));
		assertEquals(message, alert.getStringExtra("message"));
		// The alert is answered with its own Intent as data, so the screen gets back the extras it
		// sent.
		answer(a, alert, Activity.RESULT_OK, alert);
	}

	@Test
	public void checksInsideThePlaceAreStoredAndLateOrEarlyIsMarked() throws Exception {
		// the resident service, started with the app, hears the battery broadcast
		Robolectric.buildService(SmartWorkService.class).create();
		// Level 45 on scale 50 is 45*100/50 = 90 percent, the Battery value later sent with the
		// check-in.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		NewCheckOnActivity a = openAt(31.2305, 121.4738);
		// A ':' in the clock view shows that the screen has started showing the current time.
		assertTrue(awaitText(a.findViewById(R.id.now_time), ":"));
		// The first marker carries the check place's title from the seed, and the last one marks
		// the device's own position under ADDRESS.
		List<Marker> markers = ((MapView) a.findViewById(R.id.mapview_checkon)).getMap().getMapScreenMarkers();
		assertEquals("公司总部", markers.get(0).getTitle());
		assertEquals(ADDRESS, markers.get(markers.size() - 1).getTitle());

		check(a, 0, R.id.check_in_btn, "是否签到？");
		assertTrue(awaitToast("按时上班，签到成功！"));
		// After a successful check-in the first page's check-in button is disabled.
		assertTrue(await(() -> !page(a, 0).findViewById(R.id.check_in_btn).isEnabled()));
		// RecordType "0" is what a check-in sends, together with the geocoded address and the
		// battery percentage.
		assertEquals("0", server.lastParams("AddCheckRecord").get("RecordType"));
		assertEquals(ADDRESS, server.lastParams("AddCheckRecord").get("Address"));
		assertEquals("90", server.lastParams("AddCheckRecord").get("Battery"));

		check(a, 0, R.id.check_out_btn, "是否签退？");
		assertTrue(awaitToast("按时下班，下班快乐！"));
		Thread.sleep(1000); // the buttons drop taps within a second of the last one
		swipeToNextPage((ViewPager) a.findViewById(R.id.check_viewpager));
		// The second shift starts at minute 0, so any check-in there is late. The question
		// changes, and after success a second alert asks whether to explain.
		check(a, 1, R.id.check_in_btn, "您已迟到，是否继续？");
		assertTrue(awaitToast("打卡成功，您已迟到"));
		Intent explain = shadowOf(a).getNextStartedActivity();
		assertEquals("打卡成功，您已迟到，是否解释？", explain.getStringExtra("message"));

		// explaining the late check: the extra-info step asks for a reason and sends it
		answer(a, explain, Activity.RESULT_OK, explain);
		Intent extra = shadowOf(a).getNextStartedActivity();
		assertEquals(CheckExtraInfoActivity.class.getName(), className(extra));
		assertTrue(extra.getBooleanExtra("IsExplain", false));
		CheckExtraInfoActivity e = launch(CheckExtraInfoActivity.class, extra);
		// The first submit has an empty reason and is refused with a toast, so the screen waits
		// for text.
		e.findViewById(R.id.nav_btn_right).performClick();
		assertEquals("请填写说明", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.extra_reason_et)).setText("地铁故障");
		e.findViewById(R.id.nav_btn_right).performClick();
		assertTrue(awaitToast("提交解释成功"));
		// The explanation goes out as UpdateCheckRecordReason, not as a new AddCheckRecord.
		assertEquals("地铁故障", server.lastParams("UpdateCheckRecordReason").get("Reason"));
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
	}

	@Test
	public void aCheckOutsideEveryPlaceTakesTheNotInPlacePath() throws Exception {
		// 31.3000, 121.5500 lies outside every seeded place. The question becomes the not-in-place
		// one, and confirming it sends IsConfirm "1".
		NewCheckOnActivity a = openAt(31.3000, 121.5500);
		check(a, 0, R.id.check_in_btn, "不在考勤地点内，是否继续？");
		assertTrue(awaitToast("打卡成功，签到且不在考勤地点"));
		assertEquals("1", server.lastParams("AddCheckRecord").get("IsConfirm"));
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("message").endsWith("，是否解释？"));
	}

	@Test
	public void aPlaceTheServerNoLongerHasIsAskedAboutAndConfirmed() throws Exception {
		NewCheckOnActivity a = openAt(31.2305, 121.4738);
		// the company moves its check place after the screen loaded the rules
		JsonObject json = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
		// Moves the first place to latitude 31.3, away from the fix the screen already has.
		json.getAsJsonObject("attendance").getAsJsonArray("checkPlaces").get(0).getAsJsonObject().addProperty("lat", 31.3);
		Files.writeString(seed, json.toString(), StandardCharsets.UTF_8);
		// A restarted server may get a new port, so the base URL and the session are set again, as
		// loginWith did.
		server.stop();
		server = StandInServer.start(seed, 0);
		com.minerex.bosshelper.network.VagiHttpPost.HttpUrlBase = server.baseUrl();
		com.minerex.bosshelper.network.VagiHttpPost.g_sessionId = server.openSession(MANAGER);
		// The screen still holds the old rules, so it asks the plain question; the not-in-place
		// question only comes after the server's reply.
		check(a, 0, R.id.check_in_btn, "是否签到？");
		// awaitStarted waits because this second alert is started asynchronously after the network
		// call returns.
		Intent ask = Screens.awaitStarted(a);
		assertEquals("不在考勤地点内，是否继续？", ask.getStringExtra("message"));
		answer(a, ask, Activity.RESULT_OK, ask);
		assertTrue(awaitToast("打卡成功，签到且不在考勤地点"));
		assertEquals("1", server.lastParams("AddCheckRecord").get("IsConfirm"));

		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("message").endsWith("，是否解释？"));
		// a midway check goes through the extra-info screen, which asks the same; cancel stores nothing
		check(a, 0, R.id.check_midway_btn, "是否打卡？");
		CheckExtraInfoActivity e = launch(CheckExtraInfoActivity.class, shadowOf(a).getNextStartedActivity());
		((EditText) e.findViewById(R.id.extra_reason_et)).setText("拜访客户");
		e.findViewById(R.id.nav_btn_right).performClick();
		Intent again = Screens.awaitStarted(e);
		assertEquals("不在考勤地点内，是否继续？", again.getStringExtra("message"));
		// Cancelling keeps the extra-info screen open. The latest AddCheckRecord is the
		// unconfirmed attempt, with IsConfirm "0".
		answer(e, again, Activity.RESULT_CANCELED, again);
		assertFalse(e.isFinishing());
		assertEquals("0", server.lastParams("AddCheckRecord").get("IsConfirm"));
		e.findViewById(R.id.nav_btn_right).performClick();
		again = Screens.awaitStarted(e);
		answer(e, again, Activity.RESULT_OK, again);
		assertTrue(await(e::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		// The confirmed retry sends IsConfirm "1" and carries the reason typed on the extra-info
		// screen.
		assertEquals("1", server.lastParams("AddCheckRecord").get("IsConfirm"));
		assertEquals("拜访客户", server.lastParams("AddCheckRecord").get("Reason"));
	}

	@Test
	public void checksWaitWhileTheScreenIsLocating() throws Exception {
		// No fix is simulated here, so the screen is still locating; endTheLocatingWait supplies
		// the fix after the test.
		NewCheckOnActivity a = launch(NewCheckOnActivity.class, new Intent());
		ViewPager pager = (ViewPager) a.findViewById(R.id.check_viewpager);
		assertTrue(await(() -> pager.getChildCount() == 2));
		page(a, 0).findViewById(R.id.check_midway_btn).performClick();
		assertEquals("正在刷新当前位置，请稍后再试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordTableAndWebModulesFollowTheAuthorities() throws Exception {
		// The right navigation button opens the user's own record table. The overtime and leave
		// links open web pages with relative Urls, while the trip link only raises an alert with a
		// message.
		NewCheckOnActivity a = launch(NewCheckOnActivity.class, new Intent());
		a.findViewById(R.id.nav_btn_right).performClick();
		Intent table = shadowOf(a).getNextStartedActivity();
		assertEquals(CheckRecordTableActivity.class.getName(), className(table));
		assertTrue(table.getBooleanExtra("IsSelfRecord", false));
		a.findViewById(R.id.check_over_time_ll).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), className(web));
		assertEquals("/SuperVisit/OvertimeManagement.html", web.getStringExtra("Url"));
		a.findViewById(R.id.check_for_leave_ll).performClick();
		Intent leave = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), className(leave));
		assertEquals("/SuperVisit/VacationManagement.html", leave.getStringExtra("Url"));
		assertEquals("{\"backStr\": \"考勤\"}", leave.getStringExtra("ConfigInfoStr"));
		a.findViewById(R.id.check_trip_ll).performClick();
		Intent refused = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomAlertActivity.class.getName(), className(refused));
		assertFalse(refused.getStringExtra("message").isEmpty());
	}
}
