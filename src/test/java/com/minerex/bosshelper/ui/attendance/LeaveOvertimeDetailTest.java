/*
 * Drives the leave and overtime detail screens under Robolectric against the backend that the base
 * class logs in to. The default time zone is pinned to Asia/Shanghai, so displayed times and
 * posted second counts line up. Two tests open a record for review from a message-style intent and
 * approve it, checking that a pass with an empty note first starts a prompt screen instead of
 * submitting. The other two edit the user's own record passed in as a serialized bean, hitting a
 * local validation toast before a valid save. Each successful submit is checked through the
 * parameters the server last received for the named call.
 */
package com.minerex.bosshelper.ui.attendance;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.VacationBean;
import com.minerex.bosshelper.beans.WorkBean;
import com.minerex.bosshelper.ui.base.CustomAlterSureUpdate;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.ui.leave.VacationDetailActivity;
import com.minerex.bosshelper.ui.mine.TypeManagerActivity;
import com.minerex.bosshelper.ui.overtime.OvertimeDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LeaveOvertimeDetailTest extends AttendanceTestBase {
	/**
	 * Captured when the instance is built, before setUp replaces the default, so restoreZone can
	 * put back whatever zone the JVM had. JUnit builds a fresh instance for each test, so each
	 * test saves its own copy.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// The expected start-time text and the posted EndTime second count both depend on the zone
		// used to format and parse them, so it is fixed before any screen launches.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		loginWith("[30108,30110]");
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Reads a view's current text; EditText views such as hour_et work too, since EditText extends
	 * TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the intent a message tap sends: the record ID plus Type 1, the same Type the report
	 * lists in PersonReportTest pass when opening a record for review.
	 */
	private static Intent fromMessage(int id) {
		return new Intent().putExtra("isFromMsg", true).putExtra("ID", id).putExtra("Type", 1);
	}

	@Test
	public void leaveFromAMessageIsApprovedWithANoteAndASecondReviewIsRefused() throws Exception {
		// The record is fetched asynchronously, so the test waits for the reason text before
		// reading the other fields, which arrive with it.
		VacationDetailActivity a = launch(VacationDetailActivity.class, fromMessage(1));
		assertTrue(await(() -> "家中有事".equals(text(a, R.id.reason_textview))));
		assertEquals("事假", text(a, R.id.vacation_type_textview));
		assertEquals("待审核", text(a, R.id.state_textview));
		assertEquals("2026-01-08 09:00", text(a, R.id.starttime_textview));

		// The first pass click, with the note still empty, starts a CustomAlterSureUpdate screen
		// carrying the note prompt as its message. The second click, after a note is typed,
		// submits.
		a.findViewById(R.id.pass_textview).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomAlterSureUpdate.class.getName(), className(ask));
		assertEquals("请填写批注", ask.getStringExtra("message"));
		((EditText) a.findViewById(R.id.note_textview)).setText("同意");
		a.findViewById(R.id.pass_textview).performClick();
		assertTrue(awaitToast("提交成功"));
		// Approval is posted as Statement "0", the same value PersonReportTest posts when
		// approving overtime.
		assertEquals("0", server.lastParams("UpdateVacationState").get("Statement"));
		// On success the screen finishes with RESULT_OK, which is what lets a list that opened it
		// reload.
		assertTrue(await(a::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Reopening the same record shows it approved. A reject through the right nav button's
		// popup is then refused by the server, and the screen shows the generic failure toast.
		VacationDetailActivity again = launch(VacationDetailActivity.class, fromMessage(1));
		assertTrue(await(() -> "已通过".equals(text(again, R.id.state_textview))));
		((EditText) again.findViewById(R.id.note_textview)).setText("驳回");
		again.findViewById(R.id.nav_btn_right).performClick();
		// The popup is not in the activity's view tree, so its reject button is reached through
		// the application's latest PopupWindow.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rejectbn_pop).performClick();
		assertTrue(awaitToast("操作失败，请稍后再试！"));

		// An ID with no record behind it ends in the not-found toast instead of a filled screen.
		launch(VacationDetailActivity.class, fromMessage(99));
		assertTrue(awaitToast("记录不存在"));
	}

	@Test
	public void ownLeaveIsEditedAndSaved() throws Exception {
		// Built locally and passed as an extra, so the assertions right after launch need no await
		// for a fetch.
		VacationBean bean = new VacationBean();
		bean.setVacationID(1);
		bean.setName("张经理");
		bean.setStartTime(1767834000);
		bean.setEndTime(1767866400);
		bean.setVacType(1);
		bean.setVacTypeName("事假");
		bean.setReason("家中有事");
		bean.setStatement(2);
		VacationDetailActivity a = launch(VacationDetailActivity.class,
				new Intent().putExtra("VacationBean", bean).putExtra("Type", 2));
		// With this Type the right nav button starts as the edit label and switches to the submit
		// label after one click.
		assertEquals("编辑", text(a, R.id.nav_btn_right));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nav_btn_right).getVisibility());
		a.findViewById(R.id.nav_btn_right).performClick();
		assertEquals("提交", text(a, R.id.nav_btn_right));
		// the leave types come from the server
		a.findViewById(R.id.vacation_type_textview).performClick();
		// The captured picker intent is launched by hand. Its list fills from GetVacationTypeList
		// with seven entries, so the count is awaited before clicking.
		Intent types = shadowOf(a).getNextStartedActivity();
		TypeManagerActivity t = launch(TypeManagerActivity.class, types);
		ListView list = (ListView) t.findViewById(R.id.type_manager_listview);
		assertTrue(await(() -> list.getCount() == 7));
		assertTrue(server.lastParams("GetVacationTypeList") != null);
		// Position 1 is the second type. Its name comes back as SelectName in the result intent,
		// which is handed back to the detail with RESULT_OK.
		list.performItemClick(null, 1, 1);
		assertEquals("病假", shadowOf(t).getResultIntent().getStringExtra("SelectName"));
		answer(a, types, Activity.RESULT_OK, shadowOf(t).getResultIntent());
		assertEquals("病假", text(a, R.id.vacation_type_textview));
		a.findViewById(R.id.endtime_textview).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectTimeDialogActivity.class.getName(), className(picker));
		// An end time before the start is rejected on submit. The toast is read directly rather
		// than awaited because it appears without any server round trip.
		answer(a, picker, Activity.RESULT_OK, new Intent().putExtra("time", "2026-01-08 08:00"));
		a.findViewById(R.id.nav_btn_right).performClick();
		assertEquals("请假结束时间早于开始时间，请重新选择", ShadowToast.getTextOfLatestToast());

		// The same picker intent is answered again; the later, valid time replaces the earlier
		// one. The posted EndTime is that time as epoch seconds in the pinned zone, and VacType is
		// 2, the id of the second list entry.
		answer(a, picker, Activity.RESULT_OK, new Intent().putExtra("time", "2026-01-09 12:00"));
		a.findViewById(R.id.nav_btn_right).performClick();
		assertTrue(awaitToast("提交成功"));
		assertEquals("1767931200", server.lastParams("UpdateVacationRecord").get("EndTime"));
		assertEquals("2", server.lastParams("UpdateVacationRecord").get("VacType"));
	}

	@Test
	public void overtimeFromAMessageIsReviewedThroughThePopup() throws Exception {
		// Same message-style entry as the leave test, but for overtime; the hours field shows the
		// value with one decimal, 3.0.
		OvertimeDetailActivity a = launch(OvertimeDetailActivity.class, fromMessage(1));
		assertTrue(await(() -> "赶项目进度".equals(text(a, R.id.reason_textview))));
		assertEquals("3.0", text(a, R.id.hour_et));
		assertEquals("待审核", text(a, R.id.state_textview));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nav_btn_right).getVisibility());
		// Here review runs through the right nav button. With an empty note it starts the prompt
		// screen; with a note it opens a popup whose pass button submits.
		a.findViewById(R.id.nav_btn_right).performClick();
		assertEquals("请填写批注", shadowOf(a).getNextStartedActivity().getStringExtra("message"));
		((EditText) a.findViewById(R.id.note_textview)).setText("辛苦了");
		a.findViewById(R.id.nav_btn_right).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.passbn_pop).performClick();
		assertTrue(awaitToast("审核成功"));
		// The typed note travels as Feedback in UpdateOvertimeState, and success also sets
		// RESULT_OK on the screen.
		assertEquals("辛苦了", server.lastParams("UpdateOvertimeState").get("Feedback"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		launch(OvertimeDetailActivity.class, fromMessage(99));
		assertTrue(awaitToast("记录不存在"));
	}

	@Test
	public void ownOvertimeIsEditedWithItsHoursChecked() throws Exception {
		// Start and end are 1767618000 − 1767607200 = 10800 s apart, three hours, which is the
		// span the hour check below is measured against.
		WorkBean bean = new WorkBean();
		bean.setOvertimeID(1);
		bean.setName("张经理");
		bean.setStartTime(1767607200);
		bean.setEndTime(1767618000);
		bean.setWorkHour(3.0);
		bean.setReason("赶项目进度");
		bean.setStatement(2);
		bean.setOverWorkLat(31.2304);
		bean.setOverWorkLon(121.4737);
		bean.setAddress("上海市黄浦区人民大道200号");
		OvertimeDetailActivity a = launch(OvertimeDetailActivity.class,
				new Intent().putExtra("WorkBean", bean).putExtra("Type", 3));
		assertEquals("编辑", text(a, R.id.nav_btn_right));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nav_btn_right).getVisibility());
		a.findViewById(R.id.nav_btn_right).performClick();
		((EditText) a.findViewById(R.id.hour_et)).setText("4");
		a.findViewById(R.id.nav_btn_right).performClick();
		assertEquals("加班时长大于加班起止时间！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.hour_et)).setText("2.5");
		a.findViewById(R.id.nav_btn_right).performClick();
		assertTrue(awaitToast("修改成功"));
		assertEquals("2.5", server.lastParams("UpdateOvertimeRecord").get("WorkHour"));
	}
}
