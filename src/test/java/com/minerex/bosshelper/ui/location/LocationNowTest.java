/*
 * Exercises the real-time location screen on a seed whose location points are moved to today, with
 * fine-location permission granted and a simulated GPS fix. The first test opens the screen from
 * the work tab's shortcut list, then covers search, a person's last point, track, track analysis,
 * the legend dialog and the way back to the list. The second checks the date bar, the calendar
 * mask and the nearby-client panel toggles. The third checks that nearby clients are ordered
 * around the phone's fix, or around a chosen person's last point. Map state is read from the
 * titles of the on-screen markers.
 */
package com.minerex.bosshelper.ui.location;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.client.ClientRecordActivity;
import com.minerex.bosshelper.fragment.WorkFragment;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.NavigationBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationNowTest extends LocationTestBase {

	@Before
	public void setUp() throws Exception {
		// The points are moved to today, the day the screen opens on, so a chosen person's points
		// show without changing the date.
		login(seedWithPointsToday(), MANAGER);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Both the wall time and the elapsed time are set to now, so the fix carries no age. Its
		// coordinates are the phone position that nearby clients are measured from.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
	}

	/**
	 * Collects the titles of the markers currently on screen, in the map's order; the tests
	 * compare them as exact lists.
	 */
	private static List<String> titles(AMap map) {
		List<String> titles = new ArrayList<>();
		for (Marker marker : map.getMapScreenMarkers())
			titles.add(marker.getTitle());
		return titles;
	}

	/**
	 * The screen title lives in the custom NavigationBar's title view.
	 */
	private static String title(Activity a) {
		return ((NavigationBar) a.findViewById(R.id.navigation_bar)).getTv_title().getText().toString();
	}

	@Test
	public void theWorkTabOpensItItLocatesAndAChosenPersonsPositionTrackAndAnalysisShow() throws Exception {
		// A bare Activity hosts WorkFragment so its shortcut list can be clicked directly. The row
		// is found by its title in SHORTCUT_TITLES rather than by a fixed position.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new WorkFragment()).commitNow();
		ListView shortcuts = (ListView) host.findViewById(R.id.work_listview);
		int row = java.util.Arrays.asList(WorkFragment.SHORTCUT_TITLES).indexOf("实时位置");
		shortcuts.performItemClick(shortcuts.getChildAt(row), row, row);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(LocationNowActivity.class.getName(), className(opened));

		LocationNowActivity a = launch(LocationNowActivity.class, opened);
		AMap map = ((MapView) a.findViewById(R.id.cd_mapview)).getMap();
		// Right after opening, only the own-position marker shows; the user list fills
		// asynchronously with three entries.
		assertTrue(await(() -> titles(map).equals(List.of("我的位置"))));
		ListView users = (ListView) a.findViewById(R.id.user_listview);
		assertTrue(await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3));
		assertEquals("张经理", users.getAdapter().getItem(0));

		// search by name and pick the result
		((EditText) a.findViewById(R.id.search_et)).setText("李");
		// Typing filters at once: the result panel and the clear icon are visible with no await,
		// and one name matches.
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_result_container).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.clear_input_img).getVisibility());
		ListView results = (ListView) a.findViewById(R.id.search_result_listview);
		assertEquals(1, results.getAdapter().getCount());
		// Picking a result clears the search field, hides the panel, puts the person's name in the
		// title, and shows the back control.
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertEquals("", ((EditText) a.findViewById(R.id.search_et)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.search_result_container).getVisibility());
		assertEquals("李明", title(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.back_pre_step_container).getVisibility());
		// The expected title is the name plus a time. The point lies 4200 s after SEED_DAY;
		// subtracting getDate(SEED_DAY) leaves its offset into that day, and adding GetTodayBegin
		// moves it to today, the same shift seedWithPointsToday applied.
		String last = "李明 " + TimerTool.ConverTimeStamp4(TimerTool.GetTodayBegin() + SEED_DAY + 4200 - TimerTool.getDate(SEED_DAY));
		assertTrue(await(() -> titles(map).equals(List.of(last))));

		// click returns the next started intent; the track screen gets the chosen person's ID,
		// 2002, and name.
		Intent track = click(a, R.id.track_tv);
		assertEquals(LocationTrackActivity.class.getName(), className(track));
		assertEquals(2002, track.getIntExtra("UserID", 0));
		assertEquals("李明", track.getStringExtra("UserName"));

		// Track analysis starts no screen; it redraws the map with start, stay and end markers, in
		// that order.
		click(a, R.id.track_analysis_tv);
		assertTrue(await(() -> titles(map).equals(List.of("起点", "停留点", "终点"))));

		// the legend
		Intent legend = click(a, R.id.legend_img);
		assertEquals(LocationLegendDialogActivity.class.getName(), className(legend));
		// Tapping the legend detail image finishes the dialog.
		LocationLegendDialogActivity dialog = launch(LocationLegendDialogActivity.class, legend);
		click(dialog, R.id.track_legend_detail_img);
		assertTrue(dialog.isFinishing());

		// back to the list; locate again
		click(a, R.id.back_pre_step_container);
		assertEquals("实时位置", title(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.dep_user_container).getVisibility());
		click(a, R.id.location_now);
		assertTrue(await(() -> titles(map).contains("我的位置")));
	}

	@Test
	public void theDateBarMovesByDaysNotPastTodayAndTheCalendarAndClientListOpenAndClose() throws Exception {
		LocationNowActivity a = launch(LocationNowActivity.class, new Intent());
		TextView date = (TextView) a.findViewById(R.id.date_tv);
		int today = TimerTool.GetTodayBegin();
		// The label starts at today's start, formatted by ConverTimeStamp5. A step past today is
		// refused with a toast; other steps move by 86400 s, so two back and one forward lands on
		// today − 86400.
		assertEquals(TimerTool.ConverTimeStamp5(today), date.getText().toString());
		click(a, R.id.nextday_img);
		assertTrue(awaitToast("不能查看今天之后的位置"));
		click(a, R.id.preday_img);
		click(a, R.id.preday_img);
		assertEquals(TimerTool.ConverTimeStamp5(today - 2 * 86400), date.getText().toString());
		click(a, R.id.nextday_img);
		assertEquals(TimerTool.ConverTimeStamp5(today - 86400), date.getText().toString());
		click(a, R.id.today_tv);
		assertEquals(TimerTool.ConverTimeStamp5(today), date.getText().toString());

		// without a chosen person there is no track
		click(a, R.id.track_tv);
		assertTrue(awaitToast("请先选择人员"));

		// The date container opens the calendar behind a mask, and tapping the mask hides both.
		// The client button toggles its panel open and shut.
		click(a, R.id.select_date_container);
		assertEquals(View.VISIBLE, a.findViewById(R.id.calendarView).getVisibility());
		click(a, R.id.mask_container);
		assertEquals(View.GONE, a.findViewById(R.id.calendarView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mask_container).getVisibility());

		click(a, R.id.local_client_tv);
		assertEquals(View.VISIBLE, a.findViewById(R.id.local_client_list_container).getVisibility());
		click(a, R.id.local_client_tv);
		assertEquals(View.GONE, a.findViewById(R.id.local_client_list_container).getVisibility());
	}

	/**
	 * Reads the adapter items rather than the child views, so off-screen rows count too. Each
	 * item's text is cut at its first double space, keeping the leading name.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString().split("  ")[0]);
		return rows;
	}

	@Test
	public void nearbyClientsAreThoseAroundTheChosenPlaceAndARowOpensTheClient() throws Exception {
		LocationNowActivity a = launch(LocationNowActivity.class, new Intent());
		AMap map = ((MapView) a.findViewById(R.id.cd_mapview)).getMap();
		assertTrue(await(() -> titles(map).equals(List.of("我的位置"))));
		ListView clients = (ListView) a.findViewById(R.id.local_client_list_list_view);
		click(a, R.id.local_client_tv);
		// around this phone (the far one in Hangzhou is not near)
		assertTrue(await(() -> rows(clients).equals(List.of("黄浦五金批发部", "浦东建材商行"))));
		// Opening a client passes its ClientID and closes the panel.
		clients.performItemClick(clients.getChildAt(0), 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ClientRecordActivity.class.getName(), className(open));
		assertEquals(1, open.getIntExtra("ClientID", 0));
		assertEquals(View.GONE, a.findViewById(R.id.local_client_list_container).getVisibility());

		// around 李明's last place, further north-east
		ListView users = (ListView) a.findViewById(R.id.user_listview);
		assertTrue(await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3));
		// Choosing the second user moves the map to that person's last point, shown as one marker
		// titled with their name. The nearby list is then measured from there, so the two clients
		// swap order.
		users.performItemClick(users.getChildAt(1), 1, 1);
		assertTrue(await(() -> titles(map).size() == 1 && titles(map).get(0).startsWith("李明")));
		click(a, R.id.local_client_tv);
		assertTrue(await(() -> rows(clients).equals(List.of("浦东建材商行", "黄浦五金批发部"))));
	}
}
