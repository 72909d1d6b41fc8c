package com.minerex.bosshelper.ui.work;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.client.ClientRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientRecordTest {

	private static ClientRecordActivity open() {
		android.content.Intent open = SaleOrderTest.openFromWorkTab("客户档案");
		assertEquals(ClientRecordActivity.class.getName(), className(open));
		return Robolectric.buildActivity(ClientRecordActivity.class, open).setup().get();
	}

	/** A tap, then the main loop runs (the binder's clicks let one through per round of it). */
	private static void tap(ClientRecordActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean shown(ClientRecordActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(ClientRecordActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsSwitchPagesAndPickersFillTheirFields() {
		ClientRecordActivity a = open();
		assertTrue(shown(a, R.id.base_info_container));
		assertFalse(shown(a, R.id.delete_client_btn));
		tap(a, R.id.contact_tv);
		assertTrue(shown(a, R.id.contact_container));
		assertFalse(shown(a, R.id.base_info_container));
		tap(a, R.id.location_tv);
		assertTrue(shown(a, R.id.location_container));
		assertFalse(shown(a, R.id.contact_container));

		int[] pickers = {R.id.client_type_tv, R.id.client_region_tv, R.id.client_level_tv, R.id.purpose_tv};
		String[] picked = {"意向客户", "华南", "B级", "考虑中"};
		for (int i = 0; i < pickers.length; i++) {
			tap(a, pickers[i]);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertEquals(picked[i], text(a, pickers[i]));
		}
	}

	/** Fills the contact dialog that is showing and confirms it. */
	private static void fillContact(String name, String phone) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.contact_name_et)).setText(name);
		((EditText) dialog.findViewById(R.id.contact_phone_et)).setText(phone);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contactsAreAddedAndChanged() {
		ClientRecordActivity a = open();
		tap(a, R.id.contact_tv);
		assertTrue(shown(a, R.id.none_contact_tv));

		tap(a, R.id.add_contact_btn);
		fillContact(" ", "13900000000");
		assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
		ListView list = a.findViewById(R.id.contact_listview);
		assertEquals(0, list.getAdapter().getCount());

		tap(a, R.id.add_contact_btn);
		fillContact("陈总", "13900000000");
		assertEquals("陈总  13900000000", list.getAdapter().getItem(0));
		assertFalse(shown(a, R.id.none_contact_tv));

		list.performItemClick(list, 0, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("陈总", ((EditText) edit.findViewById(R.id.contact_name_et)).getText().toString());
		fillContact("陈总", "13900000001");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("陈总  13900000001", list.getAdapter().getItem(0));
	}

	@Test
	public void addressSearchAndMyLocationSayWhenNothingIsFound() {
		ClientRecordActivity a = open();
		tap(a, R.id.location_tv);
		assertFalse(a.findViewById(R.id.search_btn).isEnabled());
		((EditText) a.findViewById(R.id.search_edittext)).setText("没有这个地方");
		assertTrue(a.findViewById(R.id.search_btn).isEnabled());
		tap(a, R.id.search_btn);
		assertEquals("没有找到该地址", ShadowToast.getTextOfLatestToast());

		// no location permission granted here
		tap(a, R.id.use_my_location_tv);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
	}
}
