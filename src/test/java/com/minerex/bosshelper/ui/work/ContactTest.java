/*
 * Exercises the contact book screen against a server started for each test, logged in as the
 * manager account. Each test opens the screen through the Work tab shortcut, waits for the
 * background load, then reads the expandable list back through its adapter as text. The tests
 * cover grouping by department, the confirm-then-dial flow, hand-off of loaded data to the main
 * thread, search by name or pinyin, and refusal of another company's book.
 */
package com.minerex.bosshelper.ui.work;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.ContactGroupBean;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.ui.contact.ContactActivity;
import com.minerex.bosshelper.util.GlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// Runs after the server is up, so every test starts logged in as the account whose number
		// is the first contact's phone.
		BehindLogin.as(server, "13800000001");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Goes through the Work tab rather than building the activity directly, so the shortcut's
	 * target is checked too; the same intent is then used to start the screen.
	 */
	private static ContactActivity open() {
		Intent open = SaleOrderTest.openFromWorkTab("通讯录");
		assertEquals(ContactActivity.class.getName(), className(open));
		return Robolectric.buildActivity(ContactActivity.class, open).setup().get();
	}

	private static ExpandableListAdapter adapter(Activity a) {
		return ((ExpandableListView) a.findViewById(R.id.expandablelist)).getExpandableListAdapter();
	}

	/**
	 * Builds a fresh row with a null convertView on each call, so the view is not the one on
	 * screen; clicks on it still reach the activity's listeners, which the dial test relies on.
	 */
	private static View child(Activity a, int group, int child) {
		ExpandableListView list = a.findViewById(R.id.expandablelist);
		return adapter(a).getChildView(group, child, false, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** "department: name name ..." for each group shown. */
	private static List<String> shown(Activity a) {
		List<String> groups = new ArrayList<>();
		ExpandableListAdapter adapter = adapter(a);
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			StringBuilder sb = new StringBuilder(((ContactGroupBean) adapter.getGroup(g))
					.getDepartmentName()).append(':');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				sb.append(' ').append(text(child(a, g, c), R.id.username_string));
			}
			groups.add(sb.toString());
		}
		return groups;
	}

	private static void search(Activity a, String text, String expected) throws InterruptedException {
		((EditText) a.findViewById(R.id.contact_search_edittext)).setText(text);
		// Compares the whole rendered list on each poll, so it returns only once the filter has
		// settled on exactly the expected groups.
		BehindLogin.until(() -> String.valueOf(shown(a)).equals(expected));
	}

	@Test
	public void departmentsAndPeopleComeFromTheServerAndADialAsksFirst() throws InterruptedException {
		ContactActivity a = open();
		BehindLogin.until(() -> adapter(a).getGroupCount() > 0);
		assertEquals("[总经办: 张经理, 销售部: 李明 赵强]", String.valueOf(shown(a)));
		View manager = child(a, 0, 0);
		assertEquals("电话：13800000001", text(manager, R.id.contacttel_string));
		assertEquals("部门经理", text(manager, R.id.jobname_string));
		assertEquals("销售专员", text(child(a, 1, 0), R.id.jobname_string));
		// A person with no job title shows an empty string rather than "null".
		assertEquals("", text(child(a, 1, 1), R.id.jobname_string));

		// Dialling first opens the confirmation screen; cancelling starts nothing, and only
		// RESULT_OK starts ACTION_DIAL with that row's number.
		child(a, 1, 0).findViewById(R.id.contacttel_dial).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomAlertActivity.class.getName(), className(ask));
		assertEquals("现在呼叫李明吗？", ask.getStringExtra("message"));
		shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, ask);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());
	}

	@Test
	public void aLoadedListReachesTheAdapterOnlyOnTheMainThread() throws InterruptedException {
		Intent open = SaleOrderTest.openFromWorkTab("通讯录");
		ContactActivity a;
		// Holds the server object's monitor while the screen is built and set up, which the
		// comment ties to when the load is answered.
		synchronized (server) { // the load answers only after the screen is up
			a = Robolectric.buildActivity(ContactActivity.class, open).setup().get();
		}
		// Joins the load thread, found by its class-name suffix, so the load itself is finished
		// before the adapter is checked.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("$GetContactListThread"))
				t.join();
		// Still empty although the thread has ended, because the result only reaches the adapter
		// once the main thread runs; the wait that follows lets it through.
		assertEquals(0, adapter(a).getGroupCount());
		BehindLogin.until(() -> adapter(a).getGroupCount() == 2);
	}

	@Test
	public void searchMatchesNamesFullPinyinAndInitials() throws InterruptedException {
		ContactActivity a = open();
		BehindLogin.until(() -> adapter(a).getGroupCount() > 0);
		// Covers Chinese characters, full pinyin and initials; matching is case-insensitive, a
		// miss leaves no groups, and an empty query brings back the full book.
		search(a, "李", "[销售部: 李明]");
		search(a, "zhaoqiang", "[销售部: 赵强]");
		search(a, "ZHANG", "[总经办: 张经理]");
		search(a, "zjl", "[总经办: 张经理]");
		search(a, "LM", "[销售部: 李明]");
		search(a, "wang", "[]");
		search(a, "", "[总经办: 张经理, 销售部: 李明 赵强]");
	}

	@Test
	public void anotherCompanysBookIsRefused() throws InterruptedException {
		// Changed after the login in setUp, so the request goes out for a company the logged-in
		// user does not belong to, and only the failure toast appears.
		GlobalConfig.USERBEAN_INFO.setCompanyID("9999");
		open();
		BehindLogin.until(() -> ShadowToast.showedToast("获取数据失败，请稍后再试！"));
		assertTrue(ShadowToast.showedToast("获取数据失败，请稍后再试！"));
	}
}
