package com.minerex.bosshelper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.minerex.bosshelper.ui.TabMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

/**
 * The README's start: runs the app under Robolectric, which stands in for the phone, against the stand-in server
 * on this machine. It launches the launcher activity as a phone's home screen would, grants the permissions the
 * system dialog would ask for, taps what a user taps (agree to the terms, next on the guide, log in with the
 * seed user, OK on the licence alert) and prints what each screen shows. Past the licence refusal it goes on
 * from the state a successful login leaves (test support LoggedIn) into the main tabs.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();

	private StandInServer server;

	@Before
	public void startTheStandIn() throws Exception {
		server = StandInServer.start();
		System.out.println("stand-in server: " + server.baseUrl());
	}

	@After
	public void stopTheStandIn() {
		LoggedIn.end(server);
	}

	@Test
	public void start() throws Exception {
		Screens.usePhoneInstrumentation();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		launcher.setClassName(app, found.get(0).activityInfo.name);
		Activity splash = open(launcher);

		Intent consent = shadowOf(splash).getNextStartedActivity();
		Activity terms = open(consent);
		tap(terms, "custom_dialog_agree_btn");
		shadowOf(splash).receiveResult(consent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());

		Activity guide = open(Screens.awaitStarted(splash));
		Intent next;
		while ((next = shadowOf(guide).getNextStartedActivity()) == null) {
			tap(guide, "guide_next_btn");
			print(guide);
		}
		Activity login = open(next);

		type(login, "company_token_edit", "demo");
		type(login, "username_edit", "13800000001");
		type(login, "password_edit", "boss2024");
		tap(login, "login_button");
		Intent licence = Screens.awaitStarted(login);
		Activity alert = open(licence);
		tap(alert, "custom_alert_positive_btn");
		shadowOf(login).receiveResult(licence, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
		print(login);

		System.out.println("-- behind the licence check: the state a successful login leaves");
		LoggedIn.as(server, "13800000001", "boss2024");
		Activity main = open(new Intent(app, TabMainActivity.class));
		open(Screens.awaitStarted(main));
		TabLayout tabs = main.findViewById(R.id.tabs);
		for (int i = 0; i < 4; i++) {
			System.out.println("-- tap tab " + i);
			((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			print(main);
		}
	}

	/** Starts the screen an intent names, as the system would, and prints it. */
	static Activity open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		print(activity);
		return activity;
	}

	static void tap(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		System.out.println("-- tap " + idName);
		activity.findViewById(id).performClick();
	}

	static void type(Activity activity, String idName, String text) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		System.out.println("-- type " + idName + ": " + text);
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		System.out.print(Screens.texts(activity.getWindow().getDecorView()));
	}
}
