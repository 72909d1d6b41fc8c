/*
 * Covers the hub's review, statistics and record screens, the user's own record table and a
 * record's map detail, each read after the backend's data has loaded. setUp pins the default zone
 * to Asia/Shanghai so that day boundaries and shown dates match on any machine, clears the
 * filter's static fields and logs in. restoreZone puts the zone back and switches AndroidHttp off.
 * fromHub opens a hub row and launches the screen it started, chooseDay answers the day picker,
 * and tap clicks an adapter position and returns the started Intent. Checks on list contents go
 * through await, because the lists fill only after network replies.
 */
package com.minerex.bosshelper.ui.attendance;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.minerex.bosshelper.AndroidHttp;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.beans.CheckRecord;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.ui.leave.VacationDetailActivity;
import com.minerex.bosshelper.ui.trip.TripDetailActivity;
import com.minerex.bosshelper.util.Mars2Earth;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TimeZone;

/** The hub's review, statistics and record screens, the user's record table and a record's map detail. */
@RunWith(RobolectricTestRunner.class)
public class HubListsTest extends AttendanceTestBase {
	private static final int JAN_5 = 1767542400; // 2026-01-05 00:00 in Shanghai: 张经理 checked in on time and left early
	/**
	 * Captured when JUnit builds the instance, before setUp changes the default, so restoreZone
	 * can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		CheckRecordFilterActivity.startTime = -1;
		CheckRecordFilterActivity.endTime = -1;
		CheckRecordFilterActivity.searchType = 0;
		loginWith("[30101,30104,30108,30110]");
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
		// Undone after every test; only the map-detail test switches AndroidHttp on.
		AndroidHttp.off();
	}

	/** Opens the hub row and the screen it starts. */
	private static <T extends Activity> T fromHub(int row, Class<T> screen) {
		// A fresh hub is built for every call, so the requested row must be visible under the
		// authorities from setUp.
		CheckManagerActivity hub = launch(CheckManagerActivity.class, new Intent());
		hub.findViewById(row).performClick();
		Intent started = shadowOf(hub).getNextStartedActivity();
		assertEquals(screen.getName(), className(started));
		return launch(screen, started);
	}

	private static String group(ExpandableListView list, int i) {
		// Builds the group view straight from the adapter, so the text can be read even when that
		// row is not laid out on screen.
		View v = list.getExpandableListAdapter().getGroupView(i, true, null, list);
		return ((TextView) v.findViewById(R.id.groupname_string)).getText().toString();
	}

	private static Intent tap(Activity a, AdapterView<?> list, int position) {
		// A null view is enough, because performItemClick hands the position and id to the
		// listener. On an ExpandableListView the position is flat, counting groups and expanded
		// children in order.
		list.performItemClick(null, position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void chooseDay(Activity a, int day) {
		a.findViewById(R.id.check_day_tv).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectTimeDialogActivity.class.getName(), className(picker));
		// The picker is answered with a time in seconds under TimeInt, the same key the filter's
		// pickers use.
		answer(a, picker, Activity.RESULT_OK, new Intent().putExtra("TimeInt", day));
	}

	@Test
	public void reviewListsThePendingRequestsOpensThemForReviewAndReloadsAfterAReview() throws Exception {
		AttendanceReviewActivity a = fromHub(R.id.review_layout, AttendanceReviewActivity.class);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listview);
		// Three groups appear once the pending requests have loaded: leave, overtime and trip, one
		// request each.
		assertTrue(await(() -> list.getExpandableListAdapter().getGroupCount() == 3));
		assertEquals(Arrays.asList("请假待审批共：1条", "加班待审批共：1条", "出差待审批共：1条"),
				Arrays.asList(group(list, 0), group(list, 1), group(list, 2)));
		View trip = list.getExpandableListAdapter().getChildView(2, 0, true, null, list);
		assertTrue(Screens.texts(trip).contains("出差：上海 至 杭州"));

		// With all three groups expanded and one child each, the flat positions run group, child,
		// group, child, group, child, so 5 is the trip request and 1 is the leave request.
		Intent tripDetail = tap(a, list, 5);
		assertEquals(TripDetailActivity.class.getName(), className(tripDetail));
		assertEquals(1, tripDetail.getIntExtra("Type", 0));
		assertEquals(1, tripDetail.getIntExtra("ID", 0));
		assertEquals(2, tripDetail.getIntExtra("State", 0));
		assertEquals(2001, tripDetail.getIntExtra("UserID", 0));

		Intent leave = tap(a, list, 1);
		assertEquals(VacationDetailActivity.class.getName(), className(leave));
		VacationDetailActivity d = launch(VacationDetailActivity.class, leave);
		((EditText) d.findViewById(R.id.note_textview)).setText("同意");
		d.findViewById(R.id.pass_textview).performClick();
		assertTrue(awaitToast("提交成功"));
		assertTrue(await(d::isFinishing));
		// Returning the detail's own result code and Intent makes the review reload, and the leave
		// group drops to zero.
		answer(a, leave, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(await(() -> group(list, 0).equals("请假待审批共：0条")));
	}

	@Test
	public void statisticsCountTheDayByResultAndACountShowsItsPeople() throws Exception {
		CheckCountChartActivity a = fromHub(R.id.check_chart_layout, CheckCountChartActivity.class);
		ListView counts = (ListView) a.findViewById(R.id.listview);
		ListView people = (ListView) a.findViewById(R.id.person_listview);
		chooseDay(a, JAN_5);
		assertEquals("2026-01-05", ((TextView) a.findViewById(R.id.check_day_tv)).getText().toString());
		// Five counts in order on time, late, early leave, no check and place anomaly; this waits
		// until the early-leave count shows the loaded day.
		assertTrue(await(() -> counts.getAdapter().getCount() == 5 && "早退：1人".equals(counts.getAdapter().getItem(2))));
		assertEquals(Arrays.asList("准时：0人", "迟到：0人", "未打卡：2人", "地点异常：0人"), Arrays.asList(counts.getAdapter().getItem(0),
				counts.getAdapter().getItem(1), counts.getAdapter().getItem(3), counts.getAdapter().getItem(4)));
		// Tapping a count fills the people list under it: position 3 (no check) gives two names
		// and position 2 (early leave) gives one.
		tap(a, counts, 3);
		assertEquals(Arrays.asList("李明", "赵强"), Arrays.asList(people.getAdapter().getItem(0), people.getAdapter().getItem(1)));
		tap(a, counts, 2);
		assertEquals(1, people.getAdapter().getCount());
		assertEquals("张经理", people.getAdapter().getItem(0));
	}

	@Test
	public void recordsListTheStaffOfTheDayAndARecordOpensOnTheMap() throws Exception {
		CheckRecordPersonListActivity a = fromHub(R.id.record_layout, CheckRecordPersonListActivity.class);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listview);
		chooseDay(a, JAN_5);
		// Group 0 holds the logged-in user's two records for that day, and the other staff follow
		// with their counts.
		assertTrue(await(() -> list.getExpandableListAdapter().getGroupCount() == 3 && group(list, 0).equals("张经理：2条")));
		assertEquals("李明：0条", group(list, 1));
		// With group 0 expanded, flat positions 1 and 2 are its two records, so 2 opens the second
		// record: id 2, marked -1 for not normal.
		Intent map = tap(a, list, 2);
		assertEquals(CheckRecordMapDetailActivity.class.getName(), className(map));
		CheckRecord record = (CheckRecord) map.getSerializableExtra("CheckRecord");
		assertEquals(2, record.getId());
		assertEquals(-1, record.getIsNormal());
	}

	@Test
	public void myRecordTableFollowsTheReturnedFilter() throws Exception {
		CheckRecordTableActivity a = launch(CheckRecordTableActivity.class, new Intent().putExtra("IsSelfRecord", true));
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Unfiltered, the user's table holds three records.
		assertTrue(await(() -> list.getAdapter().getCount() == 3));
		a.findViewById(R.id.nav_btn_right).performClick();
		Intent filter = shadowOf(a).getNextStartedActivity();
		assertEquals(CheckRecordFilterActivity.class.getName(), className(filter));
		// The filter result is fed in directly, without opening the filter screen. A one-day range
		// with searchType 2 leaves one record and a summary of the range plus the state label.
		answer(a, filter, Activity.RESULT_OK, new Intent().putExtra("startTime", JAN_5).putExtra("endTime", JAN_5).putExtra("searchType", 2));
		assertTrue(await(() -> list.getAdapter().getCount() == 1));
		assertEquals("2026-01-05 至 2026-01-05，异常", ((TextView) a.findViewById(R.id.check_record_filter_tv)).getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(Screens.texts(row).contains("2026-01-05 17:30 签退\n早退\n上海市黄浦区人民大道200号"));
		Intent map = tap(a, list, 0);
		assertEquals(CheckRecordMapDetailActivity.class.getName(), className(map));
		assertEquals(2, ((CheckRecord) map.getSerializableExtra("CheckRecord")).getId());
	}

	@Test
	public void mapDetailShowsTheRecordItsPhotoAndItsMarker() throws Exception {
		AndroidHttp.on(); // the photo's GET as Android's connection makes it
		String photo = server.baseUrl() + "pic/user_2001.png";
		// Adds a fourth record of type 2 through the HTTP helper before the table loads, with a
		// photo URL on the backend, so the detail's image load reaches the server.
		VagiHttpPost.sendMessage("AddCheckRecord", Arrays.asList(new BasicNameValuePair("UserID", "2001"),
				new BasicNameValuePair("RecordType", "2"), new BasicNameValuePair("Lat", "31.2304"),
				new BasicNameValuePair("Lon", "121.4737"), new BasicNameValuePair("Address", "人民广场"),
				new BasicNameValuePair("PicUrl", photo)));
		CheckRecordTableActivity table = launch(CheckRecordTableActivity.class, new Intent().putExtra("IsSelfRecord", true));
		ListView list = (ListView) table.findViewById(R.id.listview);
		assertTrue(await(() -> list.getAdapter().getCount() == 4));
		// Position 3 is the record added above, the fourth one in the table.
		CheckRecordMapDetailActivity a = launch(CheckRecordMapDetailActivity.class, tap(table, list, 3));
		String shown = Screens.texts(a.findViewById(R.id.check_record_viewpager));
		assertTrue(shown, shown.contains("中途打卡\n正常\n人民广场"));
		ImageView photoView = (ImageView) a.findViewById(R.id.check_photo_iv);
		assertTrue(await(() -> photoView.getDrawable() != null));
		Marker marker = ((MapView) a.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().get(0);
		// The marker's expected position is computed with the same transform_earth_2_mars helper,
		// so the 1e-9 tolerance only allows for rounding.
		GpsPointBean onMap = Mars2Earth.transform_earth_2_mars(31.2304, 121.4737);
		assertEquals("人民广场", marker.getTitle());
		assertEquals(onMap.m_lat, marker.getPosition().latitude, 1e-9);
		assertEquals(onMap.m_lon, marker.getPosition().longitude, 1e-9);
	}
}
