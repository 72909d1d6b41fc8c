/*
 * Logs the IM manager in, has the server deliver one message, then checks the unread badge on the
 * second tab of TabMainActivity and the chat list once that tab is opened. Login and delivery
 * arrive asynchronously, so each check goes through Screens.await.
 */
package com.minerex.bosshelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meedoon.smarttalk.imservice.manager.IMLoginManager;
import com.minerex.bosshelper.LoggedIn;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.util.MD5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Messages the message server delivers to the logged-in user: the unread count on the 消息 tab and the list there. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
	private StandInServer server;

	@After
	public void tearDown() {
		// Ends the login that the test itself opened with LoggedIn.as.
		LoggedIn.end(server);
	}

	@Test
	public void aDeliveredMessageIsCountedOnTheTabAndListedWhenRead() throws Exception {
		server = LoggedIn.as("13800000001", "boss2024");
		IMLoginManager im = IMLoginManager.instance();
		im.onStartIMManager(RuntimeEnvironment.getApplication());
		// The IM account is the phone number joined with a fixed suffix, and the password is sent
		// as its MD5 hash.
		im.login("13800000001@1001", MD5.getMD5("boss2024"));
		assertTrue(Screens.await(im::isLogined));
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		// Tab index 1 is the message tab; its badge lives in the custom view.
		View tab = ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).getCustomView();
		TextView unread = (TextView) tab.findViewById(R.id.msg_unread_tv);

		assertTrue(server.deliverMessage("2002", "2001", "下午三点开会"));
		// The badge must show and read "1" for the single delivered message.
		assertTrue(Screens.await(() -> unread.getVisibility() == View.VISIBLE && "1".equals(unread.getText().toString())));

		((View) tab.getParent()).performClick();
		assertTrue(Screens.await(() -> unread.getVisibility() != View.VISIBLE));
		// Opening the tab clears the badge before the list is read.
		ListView list = (ListView) main.findViewById(R.id.chat_message_listview);
		assertEquals(1, list.getAdapter().getCount());
		String row = (String) list.getAdapter().getItem(0);
		// A row is the sender's name, two spaces, then other text, a newline and the message body.
		assertTrue(row, row.startsWith("李明  ") && row.endsWith("\n下午三点开会"));
		// Reading the list also resets the manager's unread count to 0.
		assertEquals(0, im.getUnreadCnt());
	}
}
