package com.minerex.bosshelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityThread.ActivityThreadReflector;
import org.robolectric.shadows.ShadowInstrumentation.InstrumentationReflector;
import org.robolectric.util.reflector.Reflector;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support: waits for the next screen a screen starts, and reads what a screen shows. */
public final class Screens {
	private Screens() {
	}

	/**
	 * Runs screens through a plain android.app.Instrumentation, as a phone's ActivityThread does. Robolectric's
	 * own subclass would show up in the call stack that SplashScreenActivity checks for hooks.
	 */
	public static void usePhoneInstrumentation() {
		ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
		Instrumentation plain = new Instrumentation() {
			@Override
			public void finish(int resultCode, Bundle results) {
				// nothing to report at the end of a run
			}
		};
		Reflector.reflector(InstrumentationReflector.class, plain).init(thread, RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication(), new ComponentName("", "Instrumentation"), null, null);
		Reflector.reflector(ActivityThreadReflector.class, thread).setInstrumentation(plain);
	}

	/** Runs the main looper (and lets worker threads and servers answer) until the condition holds; false on time-out. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper (and lets worker threads run) until {@code from} starts another screen. */
	public static Intent awaitStarted(Activity from) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return null;
	}

	public static String className(Intent intent) {
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
	}

	/** The visible texts of a view tree, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
