/*
 * Drives the daily report detail screen for report 1 in its three modes: review, view and the
 * author's own edit. A fresh server per test is logged into as either the reviewing manager or the
 * report's author, and every change is checked by reopening the screen in view mode and reading
 * what the server returned. Submissions end with a success toast and the screen closing with
 * RESULT_OK after a short delay; refused ones show a failure toast and leave the screen open.
 */
package com.minerex.bosshelper.ui.work;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.CustomAlterSureUpdate;
import com.minerex.bosshelper.ui.daily.WorkDailyDetailActivity;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.NavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {
	/**
	 * The reviewer of report 1; saving edits to it as this account is refused.
	 */
	private static final String MANAGER = "13800000001";
	/**
	 * The author of report 1, the only account whose edits are saved.
	 */
	private static final String AUTHOR = "13800000002";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The report screen as a message about report 1 opens it: type 0 review, 1 view, 2 edit own. */
	private static WorkDailyDetailActivity open(int type) throws InterruptedException {
		// Type selects the mode as the javadoc lists; the wait for a non-empty name means the
		// report has arrived from the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkDailyDetailActivity.class)
				.putExtra("Type", type).putExtra("State", 2).putExtra("ID", 1);
		WorkDailyDetailActivity a = Robolectric.buildActivity(WorkDailyDetailActivity.class, intent).setup().get();
		BehindLogin.until(() -> text(a, R.id.name_textview).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This one button changes meaning with the mode, for example "审核" when reviewing and "编辑" then
	 * "提交" when editing.
	 */
	private static Button right(Activity a) {
		return ((NavigationBar) a.findViewById(R.id.navigation_bar)).getBtn_right();
	}

	/** Waits for the success toast, then for the screen to close itself with RESULT_OK. */
	private static void submitted(Activity a) throws InterruptedException {
		BehindLogin.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Moves the main looper's clock 1600 ms ahead so the delayed close has run before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void aManagerReviewsWithACommentFromThePopup() throws InterruptedException {
		BehindLogin.as(server, MANAGER);
		WorkDailyDetailActivity a = open(0);
		assertEquals("李明", text(a, R.id.name_textview));
		// Expected text is built with the same TimerTool call, so the assertion holds whatever the
		// format or time zone.
		assertEquals(TimerTool.ConverTimeStamp2(1700000000), text(a, R.id.time_textview));
		assertEquals("上午拜访客户三家，下午整理报价单。", text(a, R.id.content_textview));
		assertEquals("待审核", text(a, R.id.state_textview));
		assertEquals("审核", right(a).getText().toString());

		// With the note still empty, the first tap only opens the prompt asking for a comment and
		// submits nothing.
		right(a).performClick();
		Intent prompt = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomAlterSureUpdate.class.getName(), className(prompt));
		assertEquals("请填写批注", prompt.getStringExtra("message"));

		((EditText) a.findViewById(R.id.note_textview)).setText("内容详实，同意");
		// With a note entered, the tap opens a popup instead, and its pass button sends the
		// review.
		right(a).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.passbn_pop).performClick();
		submitted(a);

		WorkDailyDetailActivity again = open(1);
		assertEquals("已通过", text(again, R.id.state_textview));
		assertEquals("内容详实，同意", text(again, R.id.note_textview));
		// A reviewed report hides the pass action when viewed again.
		assertEquals(View.GONE, again.findViewById(R.id.pass_textview).getVisibility());
	}

	@Test
	public void aReportAlreadyReviewedIsRefused() throws InterruptedException {
		BehindLogin.as(server, MANAGER);
		// Both screens load the report while it is still pending, so the second acts on stale
		// state after the first has rejected it.
		WorkDailyDetailActivity first = open(0);
		WorkDailyDetailActivity second = open(0);
		((EditText) first.findViewById(R.id.note_textview)).setText("请补充客户名称");
		first.findViewById(R.id.reject_textview).performClick();
		submitted(first);
		assertEquals("驳回", text(open(1), R.id.state_textview));

		// Clears the earlier success toast so the wait below only sees a toast raised by the
		// second screen.
		ShadowToast.reset();
		second.findViewById(R.id.pass_textview).performClick();
		BehindLogin.until(() -> ShadowToast.showedToast("操作失败，请稍后再试！"));
		assertTrue(ShadowToast.showedToast("操作失败，请稍后再试！"));
		assertFalse(second.isFinishing());
	}

	@Test
	public void theAuthorEditsAndSavesButNotAnEmptyReport() throws InterruptedException {
		BehindLogin.as(server, AUTHOR);
		WorkDailyDetailActivity a = open(2);
		EditText content = a.findViewById(R.id.content_textview);
		// The content is read-only until the edit button is pressed, which turns the button into
		// the submit button.
		assertFalse(content.isEnabled());
		assertEquals("编辑", right(a).getText().toString());
		right(a).performClick();
		assertEquals("提交", right(a).getText().toString());
		assertTrue(content.isEnabled());

		// Empty content is caught on the device: a toast, nothing sent, and the button stays in
		// submit mode.
		content.setText("");
		right(a).performClick();
		assertEquals("日报内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("提交", right(a).getText().toString());

		content.setText("上午拜访客户三家，签下一单；下午整理报价单。");
		right(a).performClick();
		submitted(a);
		assertEquals("上午拜访客户三家，签下一单；下午整理报价单。", text(open(1), R.id.content_textview));
	}

	@Test
	public void someoneElsesReportCannotBeSaved() throws InterruptedException {
		// The manager can enter edit mode on the author's report, but the server refuses the save
		// and the stored text stays unchanged.
		BehindLogin.as(server, MANAGER);
		WorkDailyDetailActivity a = open(2);
		right(a).performClick();
		((EditText) a.findViewById(R.id.content_textview)).setText("改写别人的日报");
		right(a).performClick();
		BehindLogin.until(() -> ShadowToast.showedToast("操作失败，请稍后再试！"));
		assertTrue(ShadowToast.showedToast("操作失败，请稍后再试！"));
		assertEquals("上午拜访客户三家，下午整理报价单。", text(open(1), R.id.content_textview));
	}
}
