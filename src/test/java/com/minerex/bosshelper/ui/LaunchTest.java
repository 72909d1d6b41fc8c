/*
 * Runs SplashScreenActivity under Robolectric through each launch path: the consent dialog
 * answered either way, a second launch once consent is stored, a relaunch brought to the front of
 * its task, and a denied runtime permission. Each test builds the splash and reads the screens it
 * starts from its shadow. Answers go back through receiveResult or onRequestPermissionsResult.
 * Values written through TrayPreferencesUtil carry state from one splash to the next within a
 * test, so later launches see what earlier ones stored.
 */
package com.minerex.bosshelper.ui;

import static com.minerex.bosshelper.Screens.awaitStarted;
import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.ui.base.CustomDialogActivity;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * The application under test, used for shadow permissions, its files directory and the shared
	 * preferences instance.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Screens.usePhoneInstrumentation();
		// All three are granted up front so a splash normally asks for nothing; the permission
		// test then denies CAMERA to leave exactly one missing.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
	}

	/** Shows the consent from the splash screen, answers it through the real dialog, hands the result back. */
	private SplashScreenActivity answerConsent(int buttonId) {
		// setup() runs create, start and resume, so by the time it returns the splash has already
		// started the consent screen.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent consent = shadowOf(splash).getNextStartedActivity();
		assertEquals(CustomDialogActivity.class.getName(), className(consent));
		// Building the dialog from the very intent the splash sent gives it the same extras, so
		// the click below goes through the real layout and handlers.
		CustomDialogActivity dialog = Robolectric.buildActivity(CustomDialogActivity.class, consent).setup().get();
		dialog.findViewById(buttonId).performClick();
		// The dialog's result is copied into the splash as the system would on close; without this
		// the splash never sees the answer.
		shadowOf(splash).receiveResult(consent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return splash;
	}

	@Test
	public void disagreeingClosesTheApp() {
		SplashScreenActivity splash = answerConsent(R.id.custom_dialog_disagree_btn);
		assertTrue(splash.isFinishing());
		// Reading 0 with a default of 0 shows that disagreeing recorded no consent.
		assertEquals(0, TrayPreferencesUtil.getInstance(app).getInt("agreeServicePrivacy", 0));
	}

	@Test
	public void agreeingUnzipsTheH5FilesAndOpensTheGuideThenLaterLaunchesGoStraightToLogin() throws Exception {
		SplashScreenActivity splash = answerConsent(R.id.custom_dialog_agree_btn);
		assertEquals(1, TrayPreferencesUtil.getInstance(app).getInt("agreeServicePrivacy", 0));
		// The guide is awaited rather than read at once, and the unpacked file and version are
		// checked only after it, so they reflect what the splash did before jumping.
		assertEquals(GuidePageActivity.class.getName(), className(awaitStarted(splash)));
		assertTrue(splash.isFinishing());
		assertTrue(new File(app.getFilesDir(), "SuperVisit/OperationGuide.html").isFile());
		assertEquals(734, TrayPreferencesUtil.getInstance(app).getInt("WebVersion", 0));

		// A second splash in the same test reads the stored consent, skips the dialog and goes to
		// LoginActivity instead of the guide.
		SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), className(awaitStarted(again)));
	}

	@Test
	public void aSplashBroughtToTheFrontOfItsTaskClosesAndOpensNothing() throws Exception {
		// Both keys are preset as a finished first launch leaves them, so only the
		// BROUGHT_TO_FRONT flag decides the outcome.
		TrayPreferencesUtil.getInstance(app).putInt("agreeServicePrivacy", 1);
		TrayPreferencesUtil.getInstance(app).putInt("WebVersion", 734);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
				new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
		assertTrue(splash.isFinishing());
		assertNull(awaitStarted(splash));
	}

	@Test
	public void missingPermissionsAreAskedForAndTheJumpFollowsTheAnswer() throws Exception {
		// Denied after setUp granted it, so CAMERA is the only missing permission and becomes
		// requestedPermissions[0].
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		// Stored consent makes the splash skip the dialog and go straight to the permission
		// request.
		TrayPreferencesUtil.getInstance(app).putInt("agreeServicePrivacy", 1);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(Manifest.permission.CAMERA,
				shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric records the permission request as a started activity with this action; the
		// empty queue after it shows nothing else is opened while the answer is pending.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// -1 is PackageManager.PERMISSION_DENIED; the jump to the guide still happens, so a
		// refusal does not block the launch.
		splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
		assertEquals(GuidePageActivity.class.getName(), className(awaitStarted(splash)));
	}
}
