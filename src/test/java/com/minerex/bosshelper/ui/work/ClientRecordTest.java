/*
 * Tests the client record screen against a StandInServer, with a user set up by BehindLogin as if
 * logged in. Screens are opened either by ClientID or from the work tab through
 * SaleOrderTest.openFromWorkTab. Picker dialogs fill from the server, so pick retries the tap
 * until the list has items. The tests cover tab switching, contact add and edit, search and
 * location failures, saving a new client with a photo and reading it back, and deleting a client.
 */
package com.minerex.bosshelper.ui.work;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.client.ClientRecordActivity;
import com.minerex.bosshelper.ui.mine.PhotoDirListActivity;
import com.minerex.bosshelper.widget.NavigationBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClientRecordTest {
	/**
	 * A fresh server is started for each test, so saves and deletes in one test cannot affect
	 * another.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// Sets the server address, a session, the stored keys and the user bean without going
		// through the login screen.
		BehindLogin.as(server, "13800000002");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds the screen straight from a ClientID; the no-argument open below builds a blank record
	 * from the work tab.
	 */
	private static ClientRecordActivity open(int clientId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientRecordActivity.class).putExtra("ClientID", clientId);
		return Robolectric.buildActivity(ClientRecordActivity.class, intent).setup().get();
	}

	/** Taps a picker until its list (from the server) has come, then picks item n. */
	private static void pick(ClientRecordActivity a, int id, int n) throws InterruptedException {
		// Each round taps the picker and, if its list is still empty, dismisses the dialog so the
		// next tap opens a new one; until fails after 150 rounds of 20 ms.
		BehindLogin.until(() -> {
			tap(a, id);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog.getListView().getCount() > 0)
				return true;
			dialog.dismiss();
			return false;
		});
		// The newest dialog is the one whose list was filled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
	}

	private static ClientRecordActivity open() {
		// Opening through the work tab also checks that its menu entry targets this screen.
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
	public void tabsSwitchPagesAndPickersFillTheirFields() throws InterruptedException {
		ClientRecordActivity a = open();
		assertTrue(shown(a, R.id.base_info_container));
		// A new record hides the delete button.
		assertFalse(shown(a, R.id.delete_client_btn));
		tap(a, R.id.contact_tv);
		assertTrue(shown(a, R.id.contact_container));
		assertFalse(shown(a, R.id.base_info_container));
		tap(a, R.id.location_tv);
		assertTrue(shown(a, R.id.location_container));
		assertFalse(shown(a, R.id.contact_container));

		// The two arrays are parallel: picking index 1 of each picker must set its text to the
		// matching entry.
		int[] pickers = {R.id.client_type_tv, R.id.client_region_tv, R.id.client_level_tv, R.id.purpose_tv};
		String[] picked = {"意向客户", "华南", "B级", "考虑中"};
		for (int i = 0; i < pickers.length; i++) {
			pick(a, pickers[i], 1);
			assertEquals(picked[i], text(a, pickers[i]));
		}
	}

	/** Fills the contact dialog that is showing and confirms it. */
	private static void fillContact(String name, String phone) {
		// Serves both add and edit, because both show their fields under the same ids in the
		// newest dialog.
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
		// A name made only of a space is refused, and nothing is added.
		fillContact(" ", "13900000000");
		assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
		ListView list = a.findViewById(R.id.contact_listview);
		assertEquals(0, list.getAdapter().getCount());

		tap(a, R.id.add_contact_btn);
		fillContact("陈总", "13900000000");
		// A row reads as the name, two spaces, then the phone.
		assertEquals("陈总  13900000000", list.getAdapter().getItem(0));
		assertFalse(shown(a, R.id.none_contact_tv));

		list.performItemClick(list, 0, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("陈总", ((EditText) edit.findViewById(R.id.contact_name_et)).getText().toString());
		// Editing replaces the row, so the count stays at 1.
		fillContact("陈总", "13900000001");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("陈总  13900000001", list.getAdapter().getItem(0));
	}

	@Test
	public void addressSearchAndMyLocationSayWhenNothingIsFound() {
		ClientRecordActivity a = open();
		tap(a, R.id.location_tv);
		// The search button stays disabled until text is typed.
		assertFalse(a.findViewById(R.id.search_btn).isEnabled());
		((EditText) a.findViewById(R.id.search_edittext)).setText("没有这个地方");
		assertTrue(a.findViewById(R.id.search_btn).isEnabled());
		tap(a, R.id.search_btn);
		assertEquals("没有找到该地址", ShadowToast.getTextOfLatestToast());

		// no location permission granted here
		tap(a, R.id.use_my_location_tv);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewClientIsSavedWithItsContactPlaceDealerAndPhoto() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		// The time and elapsed-realtime stamp make the fix current, and simulateLocation delivers
		// it to the provider's listeners.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);

		ClientRecordActivity a = open();
		((EditText) a.findViewById(R.id.client_name_et)).setText("静安文具店");
		pick(a, R.id.client_level_tv, 0);
		pick(a, R.id.dealer_client_tv, 0);
		assertEquals("黄浦五金批发部", text(a, R.id.dealer_client_tv));
		tap(a, R.id.contact_tv);
		tap(a, R.id.add_contact_btn);
		fillContact("刘店长", "13700000000");
		tap(a, R.id.location_tv);
		tap(a, R.id.use_my_location_tv);
		MapView map = a.findViewById(R.id.client_location_map);
		// The marker appears once the location lookup completes.
		BehindLogin.until(() -> !map.getMap().getMapScreenMarkers().isEmpty());
		// a photo from the app's picker
		GridView grid = a.findViewById(R.id.custom_gridView);
		// Item 0 of the photo grid opens the app's picker.
		grid.performItemClick(grid, 0, 0);
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoDirListActivity.class.getName(), className(picker));
		File photo = File.createTempFile("shop", ".jpg");
		Files.write(photo.toPath(), new byte[]{1, 2, 3});
		// A picker result is handed back with a three-byte file, and the count then reads as one.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("OutputPath", photo.getPath()));
		assertEquals("1张", text(a, R.id.photo_count_tv));

		((NavigationBar) a.findViewById(R.id.navigation_bar)).getBtn_right().performClick();
		// Saving runs off the main thread, so the test waits for the screen to finish.
		BehindLogin.until(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The latitude is sent as the string "31.2304", and the one upload holds the photo's three
		// bytes.
		assertEquals("31.2304", server.lastParams("UpdateClientRecord").get("Lat"));
		assertTrue(Arrays.equals(new byte[]{1, 2, 3}, server.uploads().values().iterator().next()));

		// the stand-in holds it: opened by its new ID it shows what was saved
		ClientRecordActivity saved = open(4);
		BehindLogin.until(() -> text(saved, R.id.client_name_et).equals("静安文具店"));
		assertEquals("A级", text(saved, R.id.client_level_tv));
		assertEquals("黄浦五金批发部", text(saved, R.id.dealer_client_tv));
		// The manager defaults to the logged-in user's name.
		assertEquals("李明", text(saved, R.id.client_manager_tv));
		assertEquals("刘店长  13700000000", ((ListView) saved.findViewById(R.id.contact_listview)).getAdapter().getItem(0));
		assertEquals("1张", text(saved, R.id.photo_count_tv));
		assertFalse(((MapView) saved.findViewById(R.id.client_location_map)).getMap().getMapScreenMarkers().isEmpty());
		// A stored record shows the delete button, unlike a new one.
		assertTrue(shown(saved, R.id.delete_client_btn));
	}

	@Test
	public void anOpenedClientIsShownAndDeleted() throws InterruptedException {
		ClientRecordActivity a = open(2);
		BehindLogin.until(() -> text(a, R.id.client_name_et).equals("浦东建材商行"));
		assertEquals("意向客户", text(a, R.id.client_type_tv));
		assertEquals("赵强", text(a, R.id.client_manager_tv));
		assertEquals("黄浦五金批发部", text(a, R.id.dealer_client_tv));
		// Seed client 2 has a dealer, so the dealer field shows until the toggle hides it.
		assertTrue(shown(a, R.id.dealer_container));
		// a dealer has no dealer of its own
		tap(a, R.id.is_dealer_toggle);
		assertFalse(shown(a, R.id.dealer_container));

		tap(a, R.id.delete_client_btn);
		BehindLogin.until(a::isFinishing);
		// Reopening the deleted ID loads nothing, and the server's answer shows as the toast
		// checked below.
		open(2);
		BehindLogin.until(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
