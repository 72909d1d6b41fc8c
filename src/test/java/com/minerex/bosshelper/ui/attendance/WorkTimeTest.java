/*
 * Covers setting staff work times, from the check-settings list through the staff picker, which
 * shows each person's hours and weekdays, to the setting screen and back. The picker's selection
 * is read through the static CheckTimeSelectUserActivity.idList after the right nav button is
 * pressed. The second test stops the server before the picker reloads, to show that a failed
 * reload keeps both the rows and the selection.
 */
package com.minerex.bosshelper.ui.attendance;

import static com.minerex.bosshelper.Screens.className;
import static com.minerex.bosshelper.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.mine.CheckSettingActivity;
import com.minerex.bosshelper.ui.mine.CheckTimeSelectUserActivity;
import com.minerex.bosshelper.ui.mine.UserCheckTimeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WorkTimeTest extends AttendanceTestBase {

	@Test
	public void chosenStaffGetANewWorkTimeAndTheListReloads() throws Exception {
		loginWith("[30101]");
		CheckSettingActivity settings = launch(CheckSettingActivity.class, new Intent());
		ListView settingList = (ListView) settings.findViewById(R.id.check_setting_listview);
		// The first settings row is the staff work-time entry; clicking it starts the picker.
		assertEquals("员工考勤时间", settingList.getAdapter().getItem(0));
		settingList.performItemClick(null, 0, 0);
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(CheckTimeSelectUserActivity.class.getName(), className(open));

		CheckTimeSelectUserActivity a = launch(CheckTimeSelectUserActivity.class, open);
		ListView list = (ListView) a.findViewById(R.id.ChooseTypeListView);
		assertTrue(awaitText(list, "张经理\n09:00~18:00\n周一 周二 周三 周四 周五"));
		assertTrue(texts(list).contains("李明\n08:30~17:30"));
		// With nothing selected, the right button only shows a toast, which appears at once and is
		// read without waiting.
		a.findViewById(R.id.nav_btn_right).performClick();
		assertEquals("请先选择要设置的人员", ShadowToast.getTextOfLatestToast());

		// Selecting row 0 puts its user ID, 2001, into idList before the setting screen starts.
		list.performItemClick(null, 0, 0);
		a.findViewById(R.id.nav_btn_right).performClick();
		Intent setting = shadowOf(a).getNextStartedActivity();
		assertEquals(UserCheckTimeSettingActivity.class.getName(), className(setting));
		assertEquals(Collections.singletonList(2001), CheckTimeSelectUserActivity.idList);

		// On-duty 18:00 with off-work 09:00 is refused locally. The reverse order saves and
		// finishes with RESULT_OK.
		UserCheckTimeSettingActivity s = launch(UserCheckTimeSettingActivity.class, setting);
		((EditText) s.findViewById(R.id.user_time_onduty_et)).setText("18:00");
		((EditText) s.findViewById(R.id.user_time_offwork_et)).setText("09:00");
		s.findViewById(R.id.nav_btn_right).performClick();
		assertEquals("下班时间须晚于上班时间", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.user_time_onduty_et)).setText("10:00");
		((EditText) s.findViewById(R.id.user_time_offwork_et)).setText("19:00");
		s.findViewById(R.id.nav_btn_right).performClick();
		assertTrue(awaitToast("保存成功"));
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

		// Answering OK to the picker makes it fetch its list again, now showing the new hours for
		// the first row.
		answer(a, setting, Activity.RESULT_OK, new Intent());
		assertTrue(awaitText(list, "张经理\n10:00~19:00"));
	}

	@Test
	public void aReloadThatFailsKeepsTheRowsShownAndWhatIsSelectedInThem() throws Exception {
		loginWith("[30101]");
		CheckTimeSelectUserActivity a = launch(CheckTimeSelectUserActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.ChooseTypeListView);
		assertTrue(awaitText(list, "李明\n08:30~17:30"));
		list.performItemClick(null, 1, 1);
		a.findViewById(R.id.nav_btn_right).performClick();
		Intent setting = shadowOf(a).getNextStartedActivity();

		// With the server stopped, the reload after RESULT_OK fails with the network toast. The
		// rows and the selection of row 1, ID 2002, survive it, so the right button still opens
		// the setting screen.
		server.stop();
		answer(a, setting, Activity.RESULT_OK, new Intent());
		assertTrue(awaitToast("网络不通，请稍后再试！"));
		assertTrue(texts(list).contains("李明\n08:30~17:30"));
		a.findViewById(R.id.nav_btn_right).performClick();
		assertEquals(UserCheckTimeSettingActivity.class.getName(), className(shadowOf(a).getNextStartedActivity()));
		assertEquals(Collections.singletonList(2002), CheckTimeSelectUserActivity.idList);
	}
}
