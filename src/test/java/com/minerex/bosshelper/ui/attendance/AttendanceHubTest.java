/*
 * Drives the attendance hub screens under Robolectric against the local backend that loginWith
 * starts, and checks which screen each row or button opens and with which extras. Each test first
 * logs in with a role-authority list, which decides whether the hub's rows and its navigation
 * button appear. A flow is traced by taking each Intent from getNextStartedActivity, then
 * launching it with launch or answering it with answer. The record filter keeps its choice in
 * static fields of CheckRecordFilterActivity, and resetFilter clears them before every test so no
 * earlier choice carries over.
 */
package com.minerex.bosshelper.ui.attendance;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.fragment.WorkFragment;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.ui.base.SingleSelectDialogActivity;
import com.minerex.bosshelper.widget.NavigationBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AttendanceHubTest extends AttendanceTestBase {

	/**
	 * -1 is also the value the filter's reset button leaves in startTime, as the last test
	 * asserts, so every test starts from an empty filter.
	 */
	@Before
	public void resetFilter() {
		CheckRecordFilterActivity.startTime = -1;
		CheckRecordFilterActivity.endTime = -1;
		CheckRecordFilterActivity.searchType = 0;
	}

	/**
	 * Clicks the view and returns the Intent that the click started, or null if it started none.
	 * getNextStartedActivity takes the Intent off Robolectric's queue, so later calls only see
	 * screens started after it.
	 */
	private static Intent click(Activity a, int id) {
		shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife's click debounce reset
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void workTabOpensTheHubWhoseRowsFollowTheAuthorities() throws Exception {
		loginWith("[30101,30104]");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its list view exists when findViewById
		// runs on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new WorkFragment()).commitNow();
		ListView list = (ListView) host.findViewById(R.id.work_listview);
		assertEquals("考勤管理", list.getAdapter().getItem(0));
		// Clicking row 0 is what must start the hub, since the assertion above shows that row 0
		// carries the hub's title.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent hub = shadowOf(host).getNextStartedActivity();
		assertEquals(CheckManagerActivity.class.getName(), className(hub));

		CheckManagerActivity a = launch(CheckManagerActivity.class, hub);
		// The right navigation button opens the check-on screen and hands it the hub's title under
		// LeftText.
		Intent checkOn = click(a, R.id.nav_btn_right);
		assertEquals(NewCheckOnActivity.class.getName(), className(checkOn));
		assertEquals("考勤管理", checkOn.getStringExtra("LeftText"));
		assertEquals(AttendanceReviewActivity.class.getName(), className(click(a, R.id.review_layout)));
		assertEquals(CheckCountChartActivity.class.getName(), className(click(a, R.id.check_chart_layout)));
		assertEquals(CheckRecordPersonListActivity.class.getName(), className(click(a, R.id.record_layout)));
		Intent report = click(a, R.id.check_form);
		assertEquals(CheckReportTableActivity.class.getName(), className(report));

		// the report entry opens the person reports of the logged-in user
		CheckReportTableActivity reports = launch(CheckReportTableActivity.class, report);
		Intent table = click(reports, R.id.report_table_row);
		assertEquals(CheckReportPersonTableActivity.class.getName(), className(table));
		// UserID 2001 and the name match the user that loginWith stores in
		// GlobalConfig.USERBEAN_INFO, so the report row opens the logged-in user's own table.
		assertEquals(2001, table.getIntExtra("UserID", -1));
		assertEquals("张经理", table.getStringExtra("UserName"));
		// Only the order of the period's bounds is checked, not their values, so this holds on any
		// run date.
		assertTrue(table.getIntExtra("StartTime", 0) < table.getIntExtra("EndTime", 0));
		assertEquals(CheckReportPersonVacationActivity.class.getName(), className(click(reports, R.id.report_vacation_row)));
	}

	@Test
	public void withoutAuthoritiesTheHubHidesItsRowsAndTheCheckButton() throws Exception {
		loginWith("[]");
		CheckManagerActivity a = launch(CheckManagerActivity.class, new Intent());
		NavigationBar bar = (NavigationBar) a.findViewById(R.id.navigation_bar);
		assertEquals(View.INVISIBLE, bar.getBtn_right().getVisibility());
		for (int id : new int[]{R.id.review_layout, R.id.review_divider, R.id.record_layout, R.id.record_divider,
				R.id.check_chart_layout, R.id.check_chart_divider, R.id.check_form})
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
	}

	@Test
	public void recordFilterRefusesAStartAfterTheEndAndReturnsTheFilter() throws Exception {
		loginWith("[30101]");
		CheckRecordTableActivity table = launch(CheckRecordTableActivity.class, new Intent().putExtra("IsSelfRecord", true));
		Intent filterIntent = click(table, R.id.nav_btn_right);
		assertEquals(CheckRecordFilterActivity.class.getName(), className(filterIntent));
		CheckRecordFilterActivity f = launch(CheckRecordFilterActivity.class, filterIntent);

		Intent startPicker = click(f, R.id.start_time_container);
		assertEquals(SelectTimeDialogActivity.class.getName(), className(startPicker));
		assertTrue(startPicker.getBooleanExtra("OnlyDate", false));
		// 1767801600 is larger than the end picked next, 1767542400, so the first confirm has a
		// start after its end.
		answer(f, startPicker, Activity.RESULT_OK, new Intent().putExtra("TimeInt", 1767801600));
		Intent endPicker = click(f, R.id.end_time_container);
		answer(f, endPicker, Activity.RESULT_OK, new Intent().putExtra("TimeInt", 1767542400));
		click(f, R.id.confirm_tv);
		// The refusal shows a toast and leaves the screen open, so the user can correct the end.
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertTrue(!f.isFinishing());

		endPicker = click(f, R.id.end_time_container);
		// The reopened end picker is handed the rejected end under "time", which shows that the
		// filter kept that value after refusing it.
		assertEquals(1767542400, endPicker.getIntExtra("time", 0));
		// 1768060800 lies after the start 1767801600, so the next confirm passes the order check.
		answer(f, endPicker, Activity.RESULT_OK, new Intent().putExtra("TimeInt", 1768060800));
		Intent statePicker = click(f, R.id.check_state_container);
		assertEquals(SingleSelectDialogActivity.class.getName(), className(statePicker));
		// The state picker receives a serialized list of three choices.
		assertEquals(3, ((ArrayList<?>) statePicker.getSerializableExtra("SelectItems")).size());
		// The answer carries an id and a label: the label is shown in the state text, and id 2
		// comes back as searchType.
		answer(f, statePicker, Activity.RESULT_OK, new Intent().putExtra("item_id", 2).putExtra("item_name", "异常"));
		assertEquals("异常", ((TextView) f.findViewById(R.id.check_state_tv)).getText().toString());
		click(f, R.id.confirm_tv);
		assertTrue(f.isFinishing());
		Intent result = shadowOf(f).getResultIntent();
		assertEquals(1767801600, result.getIntExtra("startTime", 0));
		assertEquals(1768060800, result.getIntExtra("endTime", 0));
		assertEquals(2, result.getIntExtra("searchType", 0));

		// Feeding the filter's result to the table, as a return from the filter would, makes it
		// rewrite its summary so that it ends with the chosen state label.
		answer(table, filterIntent, Activity.RESULT_OK, result);
		assertTrue(((TextView) table.findViewById(R.id.check_record_filter_tv)).getText().toString().endsWith("异常"));
	}

	@Test
	public void resetClearsTheFilterWithoutAResult() throws Exception {
		loginWith("[30101]");
		// A start set before launch stands for an earlier choice, which the reset must clear.
		CheckRecordFilterActivity.startTime = 1767801600;
		CheckRecordFilterActivity f = launch(CheckRecordFilterActivity.class, new Intent());
		// On this screen the right navigation button resets: the static start goes back to -1 and
		// the start row shows its prompt again.
		f.findViewById(R.id.nav_btn_right).performClick();
		assertEquals(-1, CheckRecordFilterActivity.startTime);
		assertEquals("请选择开始时间", ((TextView) f.findViewById(R.id.start_time_tv)).getText().toString());
		// Reset sets no result, so a caller waiting on the filter gets nothing back.
		assertNull(shadowOf(f).getResultIntent());
	}
}
