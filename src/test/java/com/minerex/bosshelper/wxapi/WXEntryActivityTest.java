/*
 * Drives the WeChat callback activity with intents shaped like WeChat's auth answer. Each test
 * checks what the activity stores in tray preferences and how many broadcasts it sends to the H5
 * page. The static request type in WeiXinUtil decides whether an answer is acted on at all, and
 * tearDown clears it so no test sees another test's value.
 */
package com.minerex.bosshelper.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.ui.LoginActivity;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.util.WeiXinUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat hands its auth answer to WXEntryActivity after the login screen registered the app. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TrayPreferencesUtil tp = TrayPreferencesUtil.getInstance(app);

	@Before
	public void setUp() {
		Screens.usePhoneInstrumentation();
		Robolectric.buildActivity(LoginActivity.class).setup();
	}

	@After
	public void tearDown() {
		// weiXinCodeType is static, so without this reset one test's value would carry into the
		// next.
		WeiXinUtil.weiXinCodeType = null;
	}

	/** Opens the callback screen as WeChat does, with its answer in the intent; true when it finished. */
	private boolean answer(int errCode, String code) {
		Intent intent = new Intent(app, WXEntryActivity.class).putExtra("wxapi_resp_errcode", errCode);
		if (code != null) {
			intent.putExtra("wxapi_resp_code", code);
		}
		// setup() takes the activity through create, start and resume, so isFinishing reports
		// whether it closed itself after handling the answer.
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing();
	}

	private int h5Broadcasts() {
		int n = 0;
		// Robolectric keeps every broadcast the application sent, so the count covers the whole
		// test and not just the last answer.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.smartwork.weixincode.h5".equals(sent.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void grantedAuthStoresCodeAndStateAndTellsTheH5Page() {
		WeiXinUtil.weiXinCodeType = 0;
		assertTrue(answer(0, "auth-code-1"));
		assertEquals("auth-code-1", tp.getString("WEI_XIN_CODE", null));
		assertEquals("0", tp.getString("WEI_XIN_CODE_STATE", null));
		assertEquals(1, h5Broadcasts());
	}

	@Test
	public void deniedAuthStoresNoCodeAndUnaskedAnswersNothing() {
		WeiXinUtil.weiXinCodeType = 0;
		assertTrue(answer(-4, null));
		assertNull(tp.getString("WEI_XIN_CODE", null));
		// the state goes with it, so the H5 page learns of the denial
		assertEquals("-4", tp.getString("WEI_XIN_CODE_STATE", null));
		assertEquals(1, h5Broadcasts());

		// Clearing the state first gives the null checks below meaning, since the denial above set
		// it to "-4".
		tp.remove("WEI_XIN_CODE_STATE");
		WeiXinUtil.weiXinCodeType = null;
		assertTrue(answer(0, "auth-code-2"));
		assertNull(tp.getString("WEI_XIN_CODE", null));
		assertNull(tp.getString("WEI_XIN_CODE_STATE", null));
		// The count is still 1: the unrequested answer sent no broadcast, and the one counted is
		// the denial's.
		assertEquals(1, h5Broadcasts());
	}
}
