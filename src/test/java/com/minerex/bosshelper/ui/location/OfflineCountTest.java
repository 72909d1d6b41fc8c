/*
 * Tests the offline count screen as it is reached from the report tab. ReportFragment is hosted in
 * a bare Activity, and its first row opens LocationOfflineCountActivity. The list rows are read
 * back as one joined text, and a day is chosen by handing back a date picker result. Tapping a row
 * either shows a toast or opens the record screen with the day's bounds. Changing the session and
 * fetching again empties the list. The second test logs in as a staff member who has no lower
 * staff.
 */
package com.minerex.bosshelper.ui.location;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.fragment.ReportFragment;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.util.TimerTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineCountTest extends LocationTestBase {

	/**
	 * Asserts that the date button opened the date-only picker, then hands back the chosen time as
	 * "TimeInt".
	 */
	private static void pickDay(Activity a, int time) {
		Intent picker = click(a, R.id.search_date_btn);
		assertEquals(SelectTimeDialogActivity.class.getName(), className(picker));
		assertTrue(picker.getBooleanExtra("OnlyDate", false));
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("TimeInt", time));
	}

	/**
	 * Before the first successful fetch the list has no adapter, so this returns "" instead of
	 * reading its rows, and equality checks keep failing until data arrives.
	 */
	private static String rows(ListView list) {
		return list.getAdapter() == null ? "" : Screens.texts(list);
	}

	@Test
	public void theReportTabListsADaysCountsAndARowOpensThePersonsRecords() throws Exception {
		login();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its list can be found on the next
		// line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new ReportFragment()).commitNow();
		ListView reports = (ListView) host.findViewById(R.id.report_listview);
		assertEquals("离线统计", reports.getAdapter().getItem(0));
		reports.performItemClick(reports.getChildAt(0), 0, 0);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(LocationOfflineCountActivity.class.getName(), className(opened));

		LocationOfflineCountActivity a = launch(LocationOfflineCountActivity.class, opened);
		ListView list = (ListView) a.findViewById(R.id.stay_count_listview);
		assertTrue(await(() -> rows(list).equals("李明\n离线0次\n赵强\n离线0次\n")));

		pickDay(a, SEED_DAY);
		// The picked time is cut to its day by getDate, and the count query ends one day (86400
		// seconds) later, as the EndTime asserted below shows.
		int day = TimerTool.getDate(SEED_DAY);
		assertEquals(TimerTool.ConverTimeStamp5(day), ((Button) a.findViewById(R.id.search_date_btn)).getText().toString());
		assertTrue(await(() -> rows(list).equals("李明\n离线1次\n赵强\n离线0次\n")));
		assertEquals(String.valueOf(day + 86400), server.lastParams("GetLowerOffLineRecord").get("EndTime"));

		// Row 1 has zero offline records, so tapping it shows a toast and starts nothing.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(awaitToast("无离线记录"));
		assertNull(shadowOf(a).getNextStartedActivity());

		pickDay(a, TimerTool.GetCurrentTime() + 2 * 86400); // refused: the rows keep the day they list
		assertTrue(awaitToast("统计日期不能大于今天"));
		// The rows still hold the seed day after the refusal, so row 0 opens the records for user
		// 2002, with the day's start and end passed as strings.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent records = shadowOf(a).getNextStartedActivity();
		assertEquals(LocationOfflineRecordActivity.class.getName(), className(records));
		assertEquals(2002, records.getIntExtra("UserID", 0));
		assertEquals("" + day, records.getStringExtra("StartTime"));
		assertEquals("" + (day + 86400), records.getStringExtra("EndTime"));

		LocationOfflineRecordActivity r = launch(LocationOfflineRecordActivity.class, records);
		ListView recordList = (ListView) r.findViewById(R.id.offline_record_listview);
		// A single row, offline at SEED_DAY+2400 and back online at SEED_DAY+3600.
		String expected = TimerTool.ConverTimeStamp9(SEED_DAY + 2400) + " 离线，" + TimerTool.ConverTimeStamp9(SEED_DAY + 3600) + " 恢复在线\n";
		assertTrue(await(() -> rows(recordList).equals(expected)));

		// a refetch that finds no staff (the session is now 李明's) leaves no old rows to tap
		VagiHttpPost.g_sessionId = server.openSession("13800000002");
		pickDay(a, SEED_DAY);
		assertTrue(awaitToast("没有离线记录"));
		// The adapter is emptied rather than left with the previous day's rows.
		assertEquals(0, list.getCount());
	}

	@Test
	public void aFutureDayIsRefusedAndStaffWithoutLowerStaffSeeNoRecords() throws Exception {
		// Logs in with the default seed but as a different phone number than login() uses.
		login(Paths.get(StandInServer.DEFAULT_SEED), "13800000002");
		LocationOfflineCountActivity a = launch(LocationOfflineCountActivity.class, new Intent());
		assertTrue(awaitToast("没有离线记录"));
		// When no staff are found the adapter is never set, so it stays null.
		assertNull(((ListView) a.findViewById(R.id.stay_count_listview)).getAdapter());

		String today = ((Button) a.findViewById(R.id.search_date_btn)).getText().toString();
		pickDay(a, TimerTool.GetCurrentTime() + 2 * 86400);
		assertTrue(awaitToast("统计日期不能大于今天"));
		assertEquals(today, ((Button) a.findViewById(R.id.search_date_btn)).getText().toString());
	}
}
