/*
 * Covers the task detail screen opened in two ways: by task ID from a message, which loads
 * everything from the server, and from a list with an older task object. The assigner only views
 * the task record, while the worker fills it in and, once it is saved, edits it; the screen's
 * record label shows which of these applies. After the record screen returns RESULT_OK, the task
 * screen reloads from the server by the task's ID. A missing task ends in a toast.
 */
package com.minerex.bosshelper.ui.work;

import static com.minerex.bosshelper.Screens.className;
import static com.minerex.bosshelper.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.MissionBean;
import com.minerex.bosshelper.ui.task.TaskDetailActivity;
import com.minerex.bosshelper.ui.task.TaskRecordInfoActivity;
import com.minerex.bosshelper.ui.task.UpdateTaskRecordActivity;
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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {
	private static final String ASSIGNER = "13800000001";
	private static final String WORKER = "13800000002";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The task screen as a message about task {@code id} opens it. */
	private static TaskDetailActivity fromMessage(int id) {
		// isFromMsg with an ID makes the screen fetch the task itself; LeftText sets the back
		// button's label.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
				.putExtra("isFromMsg", true).putExtra("ID", id).putExtra("LeftText", "消息");
		return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aTaskAndItsRecordAreShown() throws InterruptedException {
		BehindLogin.as(server, ASSIGNER);
		TaskDetailActivity a = fromMessage(1);
		// Waits for the loaded task type, which fills the first field shown.
		BehindLogin.until(() -> text(a, R.id.clien_name_textview).length() > 0);
		assertEquals("客户拜访", text(a, R.id.clien_name_textview));
		// Built with the same TimerTool call as the screen, so the assertion holds whatever the
		// format or time zone.
		assertEquals(TimerTool.ConverTimeStamp(1700000000), text(a, R.id.visit_time_textview));
		assertEquals("上海市黄浦区人民大道200号", text(a, R.id.client_address_textview));
		assertEquals("张经理", text(a, R.id.assign_name_textview));
		assertEquals("李明", text(a, R.id.work_name_textview));
		assertEquals("拜访客户，介绍新产品", text(a, R.id.task_content_textview));
		// the place is marked on the map, its info window named after the task
		assertTrue(texts(a.findViewById(R.id.location_map)).contains("客户拜访"));

		// not the worker: the record can only be looked at
		assertEquals("点击查看任务记录", text(a, R.id.visit_record_textview));
		// Since the assigner is not the worker, the tap opens the read-only record screen, which
		// labels its back button with the task screen's title.
		a.findViewById(R.id.visit_record_textview).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskRecordInfoActivity.class.getName(), className(open));
		assertEquals("任务信息", open.getStringExtra("LeftText"));
		TaskRecordInfoActivity info = Robolectric.buildActivity(TaskRecordInfoActivity.class, open).setup().get();
		assertEquals("已拜访，客户有采购意向", text(info, R.id.record_tv));
		assertEquals("任务信息", ((NavigationBar) info.findViewById(R.id.navigation_bar)).getBtn_left().getText().toString());
	}

	@Test
	public void theWorkerUpdatesTheRecordAndTheTaskReloads() throws InterruptedException {
		BehindLogin.as(server, WORKER);
		// opened with the task as a list had it (older than the server's), unfinished, without a place
		MissionBean stale = new Gson().fromJson("{\"ID\":2,\"TaskType\":\"电话回访\",\"Task\":\"旧的任务内容\",\"WorkID\":2002,"
				+ "\"State\":1,\"Lat\":200,\"Lon\":200}", MissionBean.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
				.putExtra("MissionDetail", stale).putExtra("IsFromUnfinish", true);
		TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
		assertEquals("旧的任务内容", text(a, R.id.task_content_textview));
		assertEquals(View.GONE, a.findViewById(R.id.map_container).getVisibility());
		assertEquals("点击填写任务记录", text(a, R.id.visit_record_textview));

		a.findViewById(R.id.visit_record_textview).performClick();
		Intent update = shadowOf(a).getNextStartedActivity();
		assertEquals(UpdateTaskRecordActivity.class.getName(), className(update));
		assertTrue(update.getBooleanExtra("IsFromUnfinish", false));
		UpdateTaskRecordActivity u = Robolectric.buildActivity(UpdateTaskRecordActivity.class, update).setup().get();
		NavigationBar bar = u.findViewById(R.id.navigation_bar);
		// An empty record is refused on the device with a toast, and the screen stays open.
		bar.getBtn_right().performClick();
		assertEquals("任务记录不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(u.isFinishing());
		((EditText) u.findViewById(R.id.record_et)).setText("已电话联系客户");
		bar.getBtn_right().performClick();
		// Saving is asynchronous, so the screen closes with RESULT_OK only after the server
		// answers.
		BehindLogin.until(u::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());

		// the record is on the task now: done, so the worker edits it
		shadowOf(a).receiveResult(update, Activity.RESULT_OK, shadowOf(u).getResultIntent());
		BehindLogin.until(() -> text(a, R.id.task_content_textview).equals("回访老客户"));
		assertEquals("2", server.lastParams("GetTaskRecordByID").get("ID"));
		assertEquals("点击编辑任务记录", text(a, R.id.visit_record_textview));
		// Now that the record exists, the label offers editing, and the editor opens already
		// filled with the saved text.
		a.findViewById(R.id.visit_record_textview).performClick();
		UpdateTaskRecordActivity edit = Robolectric.buildActivity(UpdateTaskRecordActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("已电话联系客户", ((EditText) edit.findViewById(R.id.record_et)).getText().toString());
	}

	@Test
	public void aTaskThatIsNotThereIsSaidSo() throws InterruptedException {
		BehindLogin.as(server, WORKER);
		// ID 99 is not in the server's data, so the screen reports the record as missing instead
		// of showing an empty task.
		fromMessage(99);
		BehindLogin.until(() -> ShadowToast.showedToast("记录不存在"));
		assertTrue(ShadowToast.showedToast("记录不存在"));
	}
}
