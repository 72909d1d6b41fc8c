/*
 * Tests the per-person report screens for one staff member over a range starting at JAN_3: the day
 * table, the grouped overtime, trip and leave lists, and the monthly report table that picks a
 * month and a staff member. Each list screen receives UserID, UserName, StartTime and EndTime from
 * range() and waits for its grouped rows to render. It then opens a detail through a child click
 * and, when that detail answers RESULT_OK, fetches its list again. The default zone is pinned to
 * Asia/Shanghai for each test and restored afterwards, so second counts match the displayed days.
 */
package com.minerex.bosshelper.ui.attendance;

import static com.minerex.bosshelper.Screens.className;
import static com.minerex.bosshelper.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.beans.SelectItem;
import com.minerex.bosshelper.beans.VacationBean;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.SingleSelectDialogActivity;
import com.minerex.bosshelper.ui.leave.VacationDetailActivity;
import com.minerex.bosshelper.ui.overtime.OvertimeDetailActivity;
import com.minerex.bosshelper.ui.trip.TripDetailActivity;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.stream.Collectors;

/** One person's reports from 3 January 2026 (UTC+8), the days of the seed records of 张经理. */
@RunWith(RobolectricTestRunner.class)
public class PersonReportTest extends AttendanceTestBase {
	/**
	 * Epoch seconds at day starts. JAN_8 is five days of 86400 s later: 1767369600 + 432000 =
	 * 1767801600.
	 */
	private static final int JAN_3 = 1767369600;
	private static final int JAN_8 = JAN_3 + 5 * 86400;

	/**
	 * Saved at construction, before setUp changes the default, so restoreZone can put it back
	 * after each test.
	 */
	private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

	@org.junit.After
	public void restoreZone() {
		java.util.TimeZone.setDefault(zone);
	}

	@Before
	public void setUp() throws Exception {
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
		loginWith("[30101,30106,30108,30110]");
	}

	/**
	 * Default range for the table, overtime and leave screens. The trip tests use range(int) to
	 * end three days later.
	 */
	private static Intent range() {
		return range(JAN_8);
	}

	private static Intent range(int end) {
		return new Intent().putExtra("UserID", 2001).putExtra("UserName", "张经理")
				.putExtra("StartTime", JAN_3).putExtra("EndTime", end);
	}

	@Test
	public void dayTableShowsEachStateLabel() throws Exception {
		// The table is built after a load, so waiting for a later day's label makes sure the rows
		// exist before the container's text is collected.
		CheckReportPersonTableActivity a = launch(CheckReportPersonTableActivity.class, range());
		assertTrue(awaitText(a.findViewById(R.id.container), "2026-01-07"));
		String table = texts(a.findViewById(R.id.container));
		// Each expected row is a day followed by the labels of the cells that have one. The header
		// row lists the date and the six columns.
		for (String row : new String[]{"日期\n签到\n签退\n加班\n节假日\n出差\n请假",
				"2026-01-03\n休\n休", "2026-01-05\n√\n早退", "2026-01-06\n迟到\n未签退\n√", "2026-01-07\n未签到\n未签退\n√"})
			assertTrue(table, table.contains(row));
	}

	/**
	 * ExpandableListView positions are flat over the visible groups and children. The group/child
	 * pair is packed and converted to the flat index performItemClick expects, which requires the
	 * child's group to be expanded.
	 */
	private static void childClick(Activity a, int group, int child) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listview);
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		int flat = list.getFlatListPosition(packed);
		list.performItemClick(null, flat, 0);
	}

	@Test
	public void overtimeListIsGroupedAndReloadsAfterAReview() throws Exception {
		CheckReportPersonOvertimeActivity a = launch(CheckReportPersonOvertimeActivity.class, range());
		// Waiting for the approved group's count ensures every group header has rendered before
		// the other groups are checked.
		assertTrue(awaitText(a.findViewById(R.id.listview), "审核通过共：1条"));
		String list = texts(a.findViewById(R.id.listview));
		assertTrue(list, list.contains("待审批共：1条\n张经理") && list.contains("加班：3.00小时\n审核状态：待审核\n加班原因：赶项目进度"));
		assertTrue(list.contains("被驳回共：0条"));
		// Group 0 is the pending group; its child opens the overtime detail in review mode, Type
		// 1.
		childClick(a, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OvertimeDetailActivity.class.getName(), className(detail));
		assertEquals(1, detail.getIntExtra("Type", 0));

		// the detail screen approves it and answers OK: the list is fetched again
		VagiHttpPost.sendMessage("UpdateOvertimeState", Arrays.asList(new BasicNameValuePair("OvertimeID", "1"),
				new BasicNameValuePair("Statement", "0"), new BasicNameValuePair("Feedback", "同意")));
		// The approval is posted to the server before the OK result arrives, so the reload
		// triggered by RESULT_OK counts one more approved record: 1 becomes 2.
		answer(a, detail, Activity.RESULT_OK, new Intent());
		assertTrue(awaitText(a.findViewById(R.id.listview), "审核通过共：2条"));
	}

	@Test
	public void tripAndLeaveListsOpenTheirDetailInReviewMode() throws Exception {
		// This range ends three days after JAN_8: 1767801600 + 259200 = 1768060800.
		CheckReportPersonTripActivity t = launch(CheckReportPersonTripActivity.class, range(JAN_8 + 3 * 86400));
		assertTrue(awaitText(t.findViewById(R.id.listview), "待审批共：1条\n张经理"));
		assertTrue(texts(t.findViewById(R.id.listview)).contains("上海\n杭州\n560.50元"));
		childClick(t, 0, 0);
		Intent trip = shadowOf(t).getNextStartedActivity();
		assertEquals(TripDetailActivity.class.getName(), className(trip));
		// Trips open by ID and State extras rather than by a bean; a child of the pending group
		// carries State 2.
		assertEquals(1, trip.getIntExtra("ID", 0));
		assertEquals(2, trip.getIntExtra("State", -1));

		// the trip detail shows the trip, asks for a note, approves it and answers OK: the list reloads
		TripDetailActivity d = launch(TripDetailActivity.class, trip);
		// The trip detail loads the record by ID and renders all its fields into one text view.
		assertTrue(awaitText(d.findViewById(R.id.trip_detail_tv), "出发地：上海\n目的地：杭州\n费用：560.50元\n出差事由：拜访客户\n审核状态：待审核"));
		d.findViewById(R.id.pass_textview).performClick();
		assertEquals("请填写批注", shadowOf(d).getNextStartedActivity().getStringExtra("message"));
		((EditText) d.findViewById(R.id.note_textview)).setText("同意");
		// As with leave, the first pass with no note starts the prompt. With a note it submits,
		// sends the note as Comment, and finishes.
		d.findViewById(R.id.pass_textview).performClick();
		assertTrue(await(d::isFinishing));
		assertEquals("同意", server.lastParams("UpdateTripState").get("Comment"));
		// The detail's own result code is fed back to the list, so the reload below only happens
		// if the detail really answered OK.
		answer(t, trip, shadowOf(d).getResultCode(), new Intent());
		assertTrue(awaitText(t.findViewById(R.id.listview), "审核通过共：1条"));

		CheckReportPersonVacationActivity v = launch(CheckReportPersonVacationActivity.class, range());
		assertTrue(awaitText(v.findViewById(R.id.listview), "审核通过共：1条"));
		assertTrue(texts(v.findViewById(R.id.listview)).contains("被驳回共：1条\n张经理"));
		// Group 1 is the rejected group. The leave child carries the whole VacationBean, so its
		// reason and type can be checked on the intent itself.
		childClick(v, 1, 0);
		Intent leave = shadowOf(v).getNextStartedActivity();
		assertEquals(VacationDetailActivity.class.getName(), className(leave));
		assertEquals(1, leave.getIntExtra("Type", 0));
		assertEquals("感冒", ((VacationBean) leave.getSerializableExtra("VacationBean")).getReason());
		assertEquals("病假", ((VacationBean) leave.getSerializableExtra("VacationBean")).getVacTypeName());
	}

	@Test
	public void aChangeReturnedWhileTheTripListLoadsLeavesNoDialogShowing() throws Exception {
		CheckReportPersonTripActivity t;
		// Launching and delivering the result inside this block makes the result's reload begin
		// while the first load is still pending. The checks after it require both loads to finish
		// with no dialog still showing.
		synchronized (server) { // the rebuilt screen's own load waits for the server while the change comes back
			t = launch(CheckReportPersonTripActivity.class, range(JAN_8 + 3 * 86400));
			t.onActivityResult(1, Activity.RESULT_OK, new Intent());
		}
		assertTrue(awaitText(t.findViewById(R.id.listview), "待审批共：1条\n张经理"));
		assertTrue(await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
	}

	@Test
	public void reportTableOpensTheChosenMonthAndStaffMember() throws Exception {
		// The month is chosen first, item 1 being the previous month. The staff picker then lists
		// each staff member as id plus name.
		CheckReportTableActivity a = launch(CheckReportTableActivity.class, new Intent());
		a.findViewById(R.id.report_month_tv).performClick();
		Intent months = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleSelectDialogActivity.class.getName(), className(months));
		answer(a, months, Activity.RESULT_OK, new Intent().putExtra("item_id", 1).putExtra("item_name", "上月"));
		a.findViewById(R.id.report_staff_tv).performClick();
		// The staff picker starts only after a fetch, so its intent is awaited instead of read at
		// once.
		Intent staff = Screens.awaitStarted(a);
		String names = ((java.util.List<?>) staff.getSerializableExtra("SelectItems")).stream()
				.map(i -> ((SelectItem) i).getItem_id() + ((SelectItem) i).getItem_name()).collect(Collectors.joining(","));
		assertTrue(names, names.contains("2001张经理,2002李明"));
		answer(a, staff, Activity.RESULT_OK, new Intent().putExtra("item_id", 2002).putExtra("item_name", "李明"));
		a.findViewById(R.id.report_trip_row).performClick();
		Intent trips = shadowOf(a).getNextStartedActivity();
		// Expected range for item 1: StartTime is the first second of the previous month, and
		// EndTime is one second before the first of this month, both in the default zone.
		// Calendar.set leaves the milliseconds as they were, but dividing by 1000 drops them.
		Calendar month = Calendar.getInstance();
		month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
		assertEquals(month.getTimeInMillis() / 1000 - 1, trips.getIntExtra("EndTime", 0));
		month.add(Calendar.MONTH, -1);
		assertEquals(month.getTimeInMillis() / 1000, trips.getIntExtra("StartTime", 0));
		assertEquals(2002, trips.getIntExtra("UserID", 0));
		assertEquals("李明", trips.getStringExtra("UserName"));

		// Logging in again with an empty bracketed list leaves the staff row hidden.
		server.stop();
		loginWith("[]");
		CheckReportTableActivity own = launch(CheckReportTableActivity.class, new Intent());
		assertEquals(View.GONE, own.findViewById(R.id.report_staff_row).getVisibility());
	}
}
