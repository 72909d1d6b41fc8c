/*
 * Drives WebViewActivity and CrossWalkWebActivity as the H5 pages would: each test calls the "App"
 * JavaScript interface object directly and reads back the script the activity evaluates. Covers
 * reading the config string and closing, the WeChat binding round trip through WXEntryActivity,
 * the staff picker overlay fed by the logged-in server, and back navigation in the Crosswalk
 * screen. The helpers find the WebView in either layout, so the same calls work on both screens.
 */
package com.minerex.bosshelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.minerex.bosshelper.LoggedIn;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.ui.saleorder.SaleOrderManagerActivity;
import com.minerex.bosshelper.util.UnzipUtils;
import com.minerex.bosshelper.util.WeiXinUtil;
import com.minerex.bosshelper.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/** The app's side of the H5 pages: the page calls the "App" interface as its script would, and gets answers by script. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@After
	public void tearDown() {
		// The static request type is cleared so a pending binding cannot leak into another test;
		// only the picker test starts a server.
		WeiXinUtil.weiXinCodeType = null;
		if (server != null) {
			server.stop();
		}
	}

	private static Intent page(Class<?> screen, String url, String config) {
		// The two extras both screens read: the page path and the config string handed to the
		// page.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ConfigInfoStr", config).putExtra("Url", url);
	}

	private static ShadowWebView web(WebViewActivity a) {
		View view = a.findViewById(R.id.h5_webview);
		// The plain layout has h5_webview; the Crosswalk layout has h5_xwalkview, whose first
		// child is taken as the WebView.
		return shadowOf(view != null ? (WebView) view : (WebView) ((XWalkView) a.findViewById(R.id.h5_xwalkview)).getChildAt(0));
	}

	/**
	 * The object the activity registered under the name "App", the same one page scripts call.
	 */
	private static WebViewActivity.PageInterface app(WebViewActivity a) {
		return (WebViewActivity.PageInterface) web(a).getJavascriptInterface("App");
	}

	/** The rows a picker list shows. */
	private static String rows(ListView list) {
		// Items joined by single spaces, so two departments read as "first second".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(i > 0 ? " " : "").append(list.getAdapter().getItem(i));
		}
		return sb.toString();
	}

	private static void idle() {
		// Runs the tasks already posted to the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void thePageReadsItsConfigInfoStrAndItsBackButtonClosesTheScreen() throws Exception {
		SaleOrderManagerActivity orders = Robolectric.buildActivity(SaleOrderManagerActivity.class).setup().get();
		// Opening the page from the orders screen gives the intent with the URL and config that
		// screen builds.
		orders.findViewById(R.id.nav_btn_right).performClick();
		Intent open = shadowOf(orders).getNextStartedActivity();
		// The pages must be unpacked into the files directory before the activity loads one.
		UnzipUtils.unZipAssets(app, "Web.zip", app.getFilesDir().getAbsolutePath(), true); // as SplashScreenActivity does
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();

		File file = new File(app.getFilesDir(), "SuperVisit/OrderCheck.html");
		assertEquals("file://" + file.getAbsolutePath(), web(a).getLastLoadedUrl());
		// The page's own script calls getConfigInfoStr, so calling it here matches what the page
		// does.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("App.getConfigInfoStr()"));
		assertEquals("{\"backStr\": \"订单管理\",\"allState\": 1}", app(a).getConfigInfoStr());
		app(a).close();
		// close() has its effect only after the main looper runs, so idle() comes before
		// isFinishing is checked.
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void bindingWeChatSendsTheAuthRequestAndHandsTheAnswerToThePage() {
		Screens.usePhoneInstrumentation();
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Installing a package with this name makes the app treat WeChat as present.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
				page(WebViewActivity.class, "/SuperVisit/WebchatBind.html", "{\"backStr\": \"我的\"}")).setup().get();

		// Each row holds an error code, a code or null, and the script the page must receive;
		// success passes code and state, the other answer only the state.
		String[][] answers = {{"0", "code-1", "onWeiXinCode({\"code\":\"code-1\",\"state\":\"0\"})"},
				{"-4", null, "onWeiXinCode({\"state\":\"-4\"})"}};
		for (String[] answer : answers) {
			app(a).bindWeiXin();
			idle();
			// The request type is 0 while the answer is pending and back to null afterwards, so
			// the second round starts from a cleared state.
			assertEquals(Integer.valueOf(0), WeiXinUtil.weiXinCodeType);
			Intent weChatOpened = shadowOf(app).getNextStartedActivity();
			assertEquals("com.tencent.mm", weChatOpened.getPackage());
			assertEquals("snsapi_userinfo", weChatOpened.getStringExtra("wxapi_req_scope"));

			// The answer is built with the extra names the auth app returns and is handed to
			// WXEntryActivity.
			Intent back = new Intent(app, WXEntryActivity.class).putExtra("wxapi_resp_errcode", Integer.parseInt(answer[0]));
			if (answer[1] != null) {
				back.putExtra("wxapi_resp_code", answer[1]);
			}
			Robolectric.buildActivity(WXEntryActivity.class, back).setup();
			idle();
			assertEquals(answer[2], web(a).getLastEvaluatedJavascript());
			assertNull(WeiXinUtil.weiXinCodeType);
		}
	}

	@Test
	public void theStaffPickerShowsDepartmentsThenStaffSearchesGoesBackCancelsAndHandsTheChoiceOn() throws Exception {
		// The picker loads departments and staff from the server, so a login is needed.
		server = LoggedIn.as("13800000001", "boss2024");
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
				page(WebViewActivity.class, "/SuperVisit/VacationManagement.html", "{\"backStr\": \"考勤\"}")).setup().get();
		View mask = a.findViewById(R.id.mask_container);
		ListView list = a.findViewById(R.id.user_listview);
		ListView found = a.findViewById(R.id.search_result_listview);

		app(a).selectUser();
		assertTrue(Screens.await(() -> mask.getVisibility() == View.VISIBLE));
		assertEquals("总经办 销售部", rows(list));
		// Position 1 is the second department; clicking it replaces the list with that
		// department's staff.
		list.performItemClick(null, 1, 1);
		assertEquals("李明 赵强", rows(list));
		a.findViewById(R.id.back_pre_step_container).performClick();
		idle();
		assertEquals("总经办 销售部", rows(list));
		mask.performClick();
		idle();
		assertEquals(View.GONE, mask.getVisibility());
		// Going back and then tapping the mask closes the picker without sending any script to the
		// page.
		assertNull(web(a).getLastEvaluatedJavascript());

		app(a).selectUser();
		assertTrue(Screens.await(() -> mask.getVisibility() == View.VISIBLE));
		((EditText) a.findViewById(R.id.search_et)).setText("赵");
		// Typing filters the search list to the one matching person.
		assertEquals("赵强", rows(found));
		found.performItemClick(null, 0, 0);
		// Choosing a search result closes the picker and hands the choice to the page as JSON.
		assertEquals(View.GONE, mask.getVisibility());
		String chosen = web(a).getLastEvaluatedJavascript();
		assertTrue(chosen, chosen.startsWith("onUserSelected({") && chosen.contains("\"Name\":\"赵强\""));
	}

	@Test
	public void backInCrosswalkGoesOnePageBackBeforeItClosesTheScreen() {
		CrossWalkWebActivity a = Robolectric.buildActivity(CrossWalkWebActivity.class,
				page(CrossWalkWebActivity.class, "/SuperVisit/SaleOrder.html", "{\"backStr\": \"订单管理\"}")).setup().get();
		assertEquals("{\"backStr\": \"订单管理\"}", app(a).getConfigInfoStr());
		// Two history entries make the first back press go back in the page instead of closing.
		web(a).pushEntryToHistory("file:///SuperVisit/SaleOrder.html");
		web(a).pushEntryToHistory("file:///SuperVisit/OrderDetail.html");
		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(1, web(a).getGoBackInvocations());
		// After one goBack the history no longer allows going back, so this press closes the
		// screen.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
