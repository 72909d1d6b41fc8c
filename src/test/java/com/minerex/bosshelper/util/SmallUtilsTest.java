/*
 * Checks small helpers under Robolectric: calendar arithmetic for leap years, month lengths and
 * first weekdays, an installed-package lookup, soft keyboard control, and the app version read
 * from the manifest. Each test stands alone, and the package and keyboard tests use Robolectric
 * shadows to set up or observe the system side.
 */
package com.minerex.bosshelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void calendarLeapYearsMonthLengthsAndFirstWeekday() {
		SpecialCalendar cal = new SpecialCalendar();
		// These follow the Gregorian rule: 2000 divides by 400 and so leaps, 1900 divides by 100
		// but not by 400 and so does not, 2024 divides by 4 and 2023 does not.
		assertTrue(cal.isLeapYear(2000));
		assertFalse(cal.isLeapYear(1900));
		assertTrue(cal.isLeapYear(2024));
		assertFalse(cal.isLeapYear(2023));
		// The first argument is a leap flag rather than a year, so February's length depends only
		// on it.
		assertEquals(29, cal.getDaysOfMonth(true, 2));
		assertEquals(28, cal.getDaysOfMonth(false, 2));
		assertEquals(31, cal.getDaysOfMonth(false, 12));
		assertEquals(30, cal.getDaysOfMonth(false, 4));
		assertEquals(30, cal.getDaysOfMonth(false, 13)); // out of range keeps the last answer
		// Weekdays count from 0 for Sunday to 6 for Saturday.
		assertEquals(0, cal.getWeekdayOfMonth(2024, 9)); // 1 Sep 2024 was a Sunday
		assertEquals(6, cal.getWeekdayOfMonth(2024, 6)); // 1 Jun 2024 was a Saturday
	}

	@Test
	public void isAvilibleFindsOnlyInstalledPackages() {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		// Registers the package with Robolectric's package manager shadow, so the lookup has a
		// real entry to find while the second name stays absent.
		shadowOf(ctx.getPackageManager()).installPackage(wx);
		assertTrue(SystemUtils.isAvilible(ctx, "com.tencent.mm"));
		assertFalse(SystemUtils.isAvilible(ctx, "com.example.absent"));
	}

	@Test
	public void inputMethodShowHideToggleAndState() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		EditText edit = new EditText(activity);
		activity.setContentView(edit);
		edit.requestFocus();
		// The shadow records whether the keyboard is shown, so each call below can be checked
		// without a real input method.
		ShadowInputMethodManager imm = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		InputMethodUtils.show(activity, edit);
		assertTrue(imm.isSoftInputVisible());
		InputMethodUtils.hide(activity);
		assertFalse(imm.isSoftInputVisible());
		// Two toggles starting from hidden first show the keyboard and then hide it again.
		InputMethodUtils.toggle(activity);
		assertTrue(imm.isSoftInputVisible());
		InputMethodUtils.toggle(activity);
		assertFalse(imm.isSoftInputVisible());
		// Robolectric never reports a served view active, so only the "not shown" answer is checked
		assertFalse(InputMethodUtils.isShow(activity, new EditText(activity)));
	}

	@Test
	public void appVersionComesFromTheManifest() {
		// Under Robolectric the manifest here gives version name 1.0 and code 1. A null context
		// falls back to an empty name and code 0 instead of throwing.
		assertEquals("1.0", GlobalConfig.getAppVersion(ctx));
		assertEquals(1, GlobalConfig.getAppVersionCode(ctx));
		assertEquals("", GlobalConfig.getAppVersion(null));
		assertEquals(0, GlobalConfig.getAppVersionCode(null));
	}
}
