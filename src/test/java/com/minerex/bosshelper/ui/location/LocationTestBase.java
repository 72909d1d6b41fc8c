package com.minerex.bosshelper.ui.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minerex.bosshelper.LoggedIn;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.util.TimerTool;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in backend behind a login of 张经理 (13800000001, manager of the staff 李明 and 赵强). The seed's
 * location points lie on SEED_DAY: 李明 starts, stays 10 minutes, goes offline and back online; 赵强 has two points.
 */
abstract class LocationTestBase {
	static final String MANAGER = "13800000001";
	/** A time on the seed's location day (李明's first point). */
	static final int SEED_DAY = 1767664800;
	StandInServer server;

	void login() throws Exception {
		login(Paths.get(StandInServer.DEFAULT_SEED), MANAGER);
	}

	void login(Path seed, String telephone) throws Exception {
		Screens.usePhoneInstrumentation();
		server = StandInServer.start(seed, 0);
		LoggedIn.as(server, telephone, "boss2024");
	}

	/** A seed whose location points are moved from their day to today, at the same times of day. */
	static Path seedWithPointsToday() throws Exception {
		JsonObject json = JsonParser.parseString(Files.readString(Paths.get(StandInServer.DEFAULT_SEED))).getAsJsonObject();
		int shift = TimerTool.GetTodayBegin() - TimerTool.getDate(SEED_DAY);
		for (JsonElement e : json.getAsJsonObject("location").getAsJsonArray("points")) {
			JsonObject point = e.getAsJsonObject();
			point.addProperty("timestamp", point.get("timestamp").getAsInt() + shift);
		}
		Path seed = Files.createTempFile("seed", ".json");
		Files.writeString(seed, json.toString(), StandardCharsets.UTF_8);
		return seed;
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		LoggedIn.reset();
	}

	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper and lets worker threads and the server answer until the condition holds. */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		return Screens.await(condition);
	}

	static boolean awaitToast(String text) throws InterruptedException {
		return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks a view (after the looper let ButterKnife's click debounce reset) and gives the screen it started. */
	static Intent click(Activity a, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		View view = a.findViewById(id);
		view.performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
