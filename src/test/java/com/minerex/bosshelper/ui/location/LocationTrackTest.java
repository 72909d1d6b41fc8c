/*
 * Drives the track screen for one employee under Robolectric, using LocationTestBase's helpers to
 * log in, launch activities and wait. A day is chosen by handing back a result from the date
 * picker screen as if the user had picked it. The test then polls the AMap markers until that
 * day's points are drawn, reads the private polylines list by reflection, and opens info windows
 * by calling onMarkerClick directly. The second test checks that a future day is refused, that an
 * unknown user has no track, the toggling of the date bar, and the back button.
 */
package com.minerex.bosshelper.ui.location;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.beans.TrackTimelinePointInfo;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.NavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackTest extends LocationTestBase {

	/**
	 * The activity reads "UserID" as the person whose track it loads and "UserName" for the title;
	 * the second test passes a null name.
	 */
	private static LocationTrackActivity open(int userID, String userName) {
		return launch(LocationTrackActivity.class, new Intent().putExtra("UserID", userID).putExtra("UserName", userName));
	}

	private static SupportMapFragment map(Activity a) {
		return (SupportMapFragment) a.getFragmentManager().findFragmentById(R.id.map);
	}

	/**
	 * Collects the type of each on-screen marker in the order getMapScreenMarkers returns them;
	 * the cast throws ClassCastException if any marker carries another kind of object.
	 */
	private static List<Integer> markerTypes(AMap map) {
		List<Integer> types = new ArrayList<>();
		for (Marker marker : map.getMapScreenMarkers())
			types.add(((TrackTimelinePointInfo) marker.getObject()).getType());
		return types;
	}

	/**
	 * Reads the activity's private "polylines" field by reflection, so renaming or retyping that
	 * field breaks this helper only at run time.
	 */
	@SuppressWarnings("unchecked")
	private static List<Polyline> lines(LocationTrackActivity a) throws Exception {
		Field field = LocationTrackActivity.class.getDeclaredField("polylines");
		field.setAccessible(true);
		return (List<Polyline>) field.get(a);
	}

	/**
	 * Asserts that the date button opened SelectTimeDialogActivity in date-only mode, then returns
	 * RESULT_OK with "TimeInt" set to the given time, which receiveResult delivers to the
	 * activity.
	 */
	private static void pickDay(LocationTrackActivity a, int time) {
		Intent picker = click(a, R.id.search_date_btn);
		assertEquals(SelectTimeDialogActivity.class.getName(), className(picker));
		assertTrue(picker.getBooleanExtra("OnlyDate", false));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("TimeInt", time));
	}

	@Test
	public void aPickedDayShowsItsPointsStaysAndLinesAndAMarkerOpensItsInfo() throws Exception {
		login();
		LocationTrackActivity a = open(2002, "李明");
		assertEquals("李明轨迹", ((NavigationBar) a.findViewById(R.id.navigation_bar)).getTv_title().getText().toString());
		assertTrue(awaitToast("没有数据")); // no points today
		AMap map = map(a).getMap();

		pickDay(a, SEED_DAY);
		assertEquals(TimerTool.ConverTimeStamp5(SEED_DAY), ((Button) a.findViewById(R.id.search_date_btn)).getText().toString());
		// Markers appear only after the day's fetch completes, so the count is polled rather than
		// read at once; seven is the number of markers for the seed day.
		assertTrue(await(() -> map.getMapScreenMarkers().size() == 7));
		// normal points first, then start, stay, offline, online and end
		assertEquals(List.of(2, 2, 0, 3, 8, 9, 1), markerTypes(map));
		// Each of the six lines must join at least two points, so none of them is a single stray
		// vertex.
		assertEquals(6, lines(a).size());
		for (Polyline line : lines(a))
			assertTrue(line.getPoints().size() >= 2);

		// Index 3 is the marker of type 3 in the list above, the stay.
		Marker stay = map.getMapScreenMarkers().get(3);
		a.onMarkerClick(stay);
		assertTrue(stay.isInfoWindowShown());
		View mapView = map(a).getView();
		String info = Screens.texts(mapView);
		// The stay runs from SEED_DAY+300 to SEED_DAY+900, which is 600 seconds, and the window
		// must show that as 10 minutes.
		assertTrue(info, info.contains(TimerTool.ConverTimeStamp11(SEED_DAY + 300) + "~" + TimerTool.ConverTimeStamp11(SEED_DAY + 900) + "(共停留10分钟)"));
		assertTrue(info, info.contains("电量90%  GPS开启"));
		assertTrue(info, info.contains("暂无地址信息"));
		// a tap on the window, or on the map, hides it
		((android.view.ViewGroup) mapView).getChildAt(0).performClick();
		assertFalse(stay.isInfoWindowShown());
		Marker end = map.getMapScreenMarkers().get(6);
		a.onMarkerClick(end);
		// The end marker's window shows its own time, SEED_DAY+4200, in the ConverTimeStamp9
		// format.
		assertTrue(Screens.texts(mapView).contains(TimerTool.ConverTimeStamp9(SEED_DAY + 4200)));
		mapView.performClick();
		assertFalse(end.isInfoWindowShown());
	}

	@Test
	public void aFutureDayIsRefusedAndAnUnknownPersonHasNoTrack() throws Exception {
		login();
		// An ID with no track and a null name: the query still goes out, with userID sent as the
		// string "9999".
		LocationTrackActivity a = open(9999, null);
		assertTrue(awaitToast("没有该员工轨迹"));
		assertEquals("9999", server.lastParams("queryUserTimelineGPSInfoRecordList").get("userID"));

		String today = ((Button) a.findViewById(R.id.search_date_btn)).getText().toString();
		// Two days past the current time is after today at any hour the test runs.
		pickDay(a, TimerTool.GetCurrentTime() + 2 * 86400);
		assertTrue(awaitToast("不能查看今天之后的轨迹"));
		// A refused pick must leave the date button's text unchanged.
		assertEquals(today, ((Button) a.findViewById(R.id.search_date_btn)).getText().toString());
		// Reopening the picker passes the start of today as its "time" extra, which shows that the
		// refused day was never stored.
		assertEquals(TimerTool.GetTodayBegin(), click(a, R.id.search_date_btn).getIntExtra("time", 0));

		// the right button hides and shows the date bar
		Button right = ((NavigationBar) a.findViewById(R.id.navigation_bar)).getBtn_right();
		right.performClick();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.operate_container).getVisibility());
		assertEquals("显示", right.getText().toString());
		right.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.operate_container).getVisibility());
		((NavigationBar) a.findViewById(R.id.navigation_bar)).getBtn_left().performClick();
		assertTrue(a.isFinishing());
		// Back finishes the screen and starts no other.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
