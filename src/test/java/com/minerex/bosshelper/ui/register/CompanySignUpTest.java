/*
 * Walks through the two-step company sign-up from the login screen against a StandInServer. It
 * reads the texted code from the server, first enters a wrong code, then an existing company
 * token, then a new one. It then checks that the server stored the company, and returns to the
 * login screen, whose login is met by the licence alert. tap idles the main looper after each
 * click so that debounced clicks get through, and register waits for a new toast.
 */
package com.minerex.bosshelper.ui.register;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Company sign-up from the login screen against the stand-in: auth code, refusals, the done page, then the login. */
@RunWith(RobolectricTestRunner.class)
public class CompanySignUpTest {
	/**
	 * Set only inside the test, which tearDown relies on.
	 */
	private StandInServer server;

	@After
	public void tearDown() {
		server.stop();
		// HttpUrlBase is static, so it is cleared after each run.
		VagiHttpPost.HttpUrlBase = "";
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a view and lets the main thread run (the binder's click debounce lets one tap through per pass). */
	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps next on the company page and returns the toast that answers it. */
	private static String register(Activity a) throws InterruptedException {
		// Counting toasts before the tap lets the wait tell a new toast from an old one with the
		// same text.
		int toasts = ShadowToast.shownToastCount();
		tap(a, R.id.second_step_next_tv);
		assertTrue(Screens.await(() -> ShadowToast.shownToastCount() > toasts));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aSignedUpCompanyIsRegisteredAndItsLoginMeetsTheLicence() throws Exception {
		server = StandInServer.start();
		VagiHttpPost.HttpUrlBase = "";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.quickregister).performClick();
		Intent regIntent = shadowOf(login).getNextStartedActivity();
		NewCompanyRegActivity reg = Robolectric.buildActivity(NewCompanyRegActivity.class, regIntent).setup().get();

		type(reg, R.id.mobile_et, "13900000009");
		tap(reg, R.id.show_time_tv);
		assertTrue(Screens.await(() -> server.textedCode("13900000009") != null));
		String code = server.textedCode("13900000009");
		// Always types a wrong code: 111111 if the texted code is 000000, and 000000 otherwise.
		type(reg, R.id.auth_code_et, code.equals("000000") ? "111111" : "000000");
		tap(reg, R.id.read_agreement_img);
		tap(reg, R.id.first_step_next_tv);
		type(reg, R.id.company_name_et, "新公司");
		type(reg, R.id.company_token_et, "demo");
		tap(reg, R.id.select_city);
		// The newest dialog is the city picker, whose view is an EditText.
		AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(city).getView()).setText("杭州");
		city.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(reg, R.id.contact_name_et, "陈总");
		type(reg, R.id.password_et, "newco2024");
		type(reg, R.id.confirm_password_et, "newco2024");
		assertEquals("验证码错误或已过期", register(reg));

		// Back returns to the first step, where the real code is entered this time.
		reg.onBackPressed();
		type(reg, R.id.auth_code_et, code);
		tap(reg, R.id.first_step_next_tv);
		// The correct code now passes, but the token "demo" is already registered.
		assertEquals("该企业账号已被注册，请换一个", register(reg));
		type(reg, R.id.company_token_et, "newco");
		tap(reg, R.id.second_step_next_tv);
		// Success shows as the done page, once its token label reads "newco".
		assertTrue(Screens.await(() -> "newco".equals(text(reg, R.id.company_token_tv))));
		assertEquals("13900000009", text(reg, R.id.reg_mobile_tv));
		assertEquals("新公司", server.signedUpCompany("newco").get("name").getAsString());
		assertEquals("杭州", server.signedUpCompany("newco").get("city").getAsString());

		tap(reg, R.id.reg_login_tv);
		// The login screen receives the sign-up result, which fills in its company token field.
		shadowOf(login).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals("newco", text(login, R.id.company_token_edit));
		login.findViewById(R.id.login_button).performClick();
		Intent licence = Screens.awaitStarted(login);
		assertEquals("com.minerex.bosshelper.ui.base.CustomAlertActivity", className(licence));
		assertTrue(licence.getStringExtra("message").startsWith("您的使用时间已过"));
		// The login looked up the server address for the new token before the licence alert
		// appeared.
		assertEquals("newco", server.lastParams("queryIpWithToken").get("companyIp.companyToken"));
	}
}
