/*
 * Tests LoginActivity's behaviour that needs no server: prompts for empty fields, clearing the
 * stored company config, the contact and lost-password alerts, filling fields from registration,
 * and the kick-out notices. Alerts arrive as CustomAlertActivity intents; confirm reads the next
 * one from the shadow and feeds RESULT_OK back, so the activity acts on the answer. The
 * TrayPreferencesUtil instance is the one the activity reads, so anything put into it before
 * login() is loaded when the screen is created.
 */
package com.minerex.bosshelper.ui;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.ui.register.NewCompanyRegActivity;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	private TrayPreferencesUtil tp;

	@Before
	public void setUp() {
		Screens.usePhoneInstrumentation();
		// Tests put preferences here before building the activity, since LoginActivity reads them
		// in its create step.
		tp = TrayPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	private LoginActivity login() {
		// A fresh activity per call; setup() drives it to resumed so its views and listeners are
		// ready.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a view, checks the alert it starts, and answers it with OK. */
	private void confirm(Activity a, int id, String message) {
		// The click must start exactly one alert; it is taken as the next started activity and its
		// message compared in full.
		a.findViewById(id).performClick();
		Intent alert = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomAlertActivity.class.getName(), className(alert));
		assertEquals(message, alert.getStringExtra("message"));
		// The alert intent itself is returned as the data, so any extras it carried reach
		// onActivityResult along with RESULT_OK.
		shadowOf(a).receiveResult(alert, Activity.RESULT_OK, alert);
	}

	@Test
	public void eachEmptyFieldIsNamed() {
		LoginActivity a = login();
		// Each click names only the first missing field, in the order company, personal account,
		// password; filling one moves the prompt to the next.
		a.findViewById(R.id.login_button).performClick();
		assertEquals("请输入企业账号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.company_token_edit, "acme");
		a.findViewById(R.id.login_button).performClick();
		assertEquals("请输入个人账号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.username_edit, "13800000001");
		a.findViewById(R.id.login_button).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearingTheConfigKeepsTheFourKeys() {
		// Two company keys that clearing must empty and four that it must keep, each given a
		// non-default value so a reset would show.
		tp.putString("CompanyToken", "acme");
		tp.putString("CompanyIp", "http://127.0.0.1:1/SmartWork/");
		tp.putInt("UpdateContentVersion", 3);
		tp.putInt("PrivacyTermsVersion", 2);
		tp.putInt("agreeServicePrivacy", 1);
		tp.putBoolean("isShowLocationReminder", true);
		LoginActivity a = login();
		// The token shown on create proves the config was loaded before it is cleared.
		assertEquals("acme", ((EditText) a.findViewById(R.id.company_token_edit)).getText().toString());
		confirm(a, R.id.company_code_clear, "确定要清空配置信息吗？");
		assertEquals("", ((EditText) a.findViewById(R.id.company_token_edit)).getText().toString());
		// Clearing also empties the static base URL in VagiHttpPost, which outlives this activity
		// and is shared by other tests.
		assertEquals("", VagiHttpPost.HttpUrlBase);
		assertEquals("", tp.getString("CompanyToken", ""));
		assertEquals("", tp.getString("CompanyIp", ""));
		assertEquals(3, tp.getInt("UpdateContentVersion", 0));
		assertEquals(2, tp.getInt("PrivacyTermsVersion", 0));
		assertEquals(1, tp.getInt("agreeServicePrivacy", 0));
		assertTrue(tp.getBoolean("isShowLocationReminder", false));
	}

	@Test
	public void contactUsDialsAfterAskingAndLostPasswordOnlyTells() {
		LoginActivity a = login();
		// Only after OK is the dial intent started; ACTION_DIAL opens the dialer without placing a
		// call, so no call permission is involved.
		confirm(a, R.id.contact_us_container, "是否拨打客服400-0000000？");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-0000000", dial.getDataString());

		// Lost password starts an alert flagged just_positive and nothing after it; the test does
		// not answer it.
		a.findViewById(R.id.lost_password).performClick();
		Intent notice = shadowOf(a).getNextStartedActivity();
		assertEquals("请联系您的管理员", notice.getStringExtra("message"));
		assertTrue(notice.getBooleanExtra("just_positive", false));
	}

	@Test
	public void registrationFillsTheThreeFields() {
		LoginActivity a = login();
		a.findViewById(R.id.quickregister).performClick();
		Intent reg = shadowOf(a).getNextStartedActivity();
		assertEquals(NewCompanyRegActivity.class.getName(), className(reg));
		// Extras named as LoginActivity reads them from the registration result.
		Intent result = new Intent().putExtra("Telephone", "13800000009").putExtra("CompanyToken", "newco")
				.putExtra("Password", "secret");
		// Feeding RESULT_OK back through the shadow is what makes the activity copy the three
		// values into its fields.
		shadowOf(a).receiveResult(reg, Activity.RESULT_OK, result);
		assertEquals("newco", ((EditText) a.findViewById(R.id.company_token_edit)).getText().toString());
		assertEquals("13800000009", ((EditText) a.findViewById(R.id.username_edit)).getText().toString());
		assertEquals("secret", ((EditText) a.findViewById(R.id.password_edit)).getText().toString());
	}

	@Test
	public void kickOutNoticesReadTheNewestIntent() {
		// The first notice comes from the KickOut extra of the launching intent.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("KickOut", true)).setup();
		assertTrue(shadowOf(c.get()).getNextStartedActivity().getStringExtra("message").startsWith("您的账号已经登录了其他设备"));
		// newIntent hands a second intent to the same running activity; its KickUserOut notice
		// must be the next alert.
		c.newIntent(new Intent().putExtra("KickUserOut", true));
		assertEquals("您的使用时间已到", shadowOf(c.get()).getNextStartedActivity().getStringExtra("message"));
		// No third alert follows, so the earlier KickOut extra is not acted on again after the new
		// intent.
		assertFalse(shadowOf(c.get()).getNextStartedActivity() != null);
	}
}
