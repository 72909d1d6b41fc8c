package com.minerex.bosshelper.hotfix;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.minerex.bosshelper.Screens;
import com.minerex.bosshelper.beans.H5HotfixConfig;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.TabMainActivity;
import com.minerex.bosshelper.ui.UpdateContentDialogActivity;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

/** The H5 hotfix of the seed (13.1): asked for after login, downloaded, then offered and installed by the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class HotfixTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same store the services read and write, so puts here set up what they see and gets read back
	 * what they stored.
	 */
	private final TrayPreferencesUtil tp = TrayPreferencesUtil.getInstance(app);
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		Screens.usePhoneInstrumentation();
		server = StandInServer.start();
		VagiHttpPost.HttpUrlBase = server.baseUrl();
		tp.putString("CompanyIp", server.baseUrl());
		tp.putInt("HotfixVersion1", 13);
		TabMainActivity.lastCheckLocalHotfix = 0; // a static: another test's main tabs may have checked
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so a later test does not send to a server that has been stopped.
		VagiHttpPost.HttpUrlBase = "";
	}

	/** Asks the server for a hotfix as the app does after login; returns the download it starts, if any. */
	private Intent query() {
		// onHandleIntent is called on the test thread, so the query finishes before the next line;
		// the started service is the download intent, or null when nothing newer is offered.
		Robolectric.buildService(UpdateHotfixVersionIntentService.class).create().get().onHandleIntent(new Intent());
		return shadowOf(app).getNextStartedService();
	}

	private void download(Intent intent) {
		// Handled synchronously as well; the intent carries the config JSON in its HotfixConfigStr
		// extra.
		Robolectric.buildService(DownloadHotfixIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	/** Runs the screen until it starts a screen of this type with this extra (other screens it starts are passed by). */
	private Intent awaitStarted(Activity from, Class<?> type, String extra) throws InterruptedException {
		// At most 200 polls. Each empty poll sleeps 20 ms of real time and advances the paused
		// main looper by 100 ms, so background threads and delayed posts both get to run: about 4
		// s of wall time and 20 s of looper time in all.
		for (int i = 0; i < 200; i++) {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			} else if (type.getName().equals(className(next)) && next.hasExtra(extra)) {
				return next;
			}
		}
		// Null when nothing matched; the caller's next use of it then fails the test.
		return null;
	}

	/** The main tabs open offline, with the location notice read and GPS on: the hotfix offer is their only question. */
	private TabMainActivity offlineMainTabs() {
		VagiHttpPost.HttpUrlBase = "";
		VagiHttpPost.centralUrlBase = "";
		tp.putString("CompanyIp", "");
		tp.putBoolean("isShowLocationReminder", true);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		// setup() drives the activity through create, start and resume, which is where it checks
		// for a local hotfix.
		return Robolectric.buildActivity(TabMainActivity.class).setup().get();
	}

	@Test
	public void newerHotfixIsDownloadedStoredThenOfferedAndUnzippedOverTheH5Files() throws Exception {
		Intent start = query();
		assertEquals(DownloadHotfixIntentService.class.getName(), className(start));
		download(start);
		// The download stores the config as JSON under HotfixConfig, and its localPath names the
		// downloaded zip.
		H5HotfixConfig stored = new Gson().fromJson(tp.getString("HotfixConfig", null), H5HotfixConfig.class);
		File zip = new File(stored.getLocalPath());
		// Canonical files are compared so differences in path spelling under the files dir do not
		// fail the check.
		assertEquals(new File(app.getFilesDir(), "hotfix/13_1/h5_13_1.zip").getCanonicalFile(), zip.getCanonicalFile());
		assertTrue(zip.isFile());

		TabMainActivity tab = offlineMainTabs();
		Intent offer = awaitStarted(tab, CustomAlertActivity.class, "HotfixConfig");
		assertEquals("软件有更新内容，是否更新？", offer.getStringExtra("message"));
		// Answers OK and passes the offer intent back as the result data, so its HotfixConfig
		// extra reaches the result handler.
		shadowOf(tab).receiveResult(offer, Activity.RESULT_OK, offer);
		Intent notes = awaitStarted(tab, UpdateContentDialogActivity.class, "UpdateContent");
		assertEquals("1-考勤页面优化", notes.getStringExtra("UpdateContent"));
		// Installing unzipped the archive over the H5 files, so the page it holds now sits under
		// SuperVisit.
		assertEquals("<html><body>H5 13.1</body></html>", new String(
				Files.readAllBytes(new File(app.getFilesDir(), "SuperVisit/hotfix.html").toPath()), StandardCharsets.UTF_8));
		// After a successful install, the second version part is recorded as 1, the stored config
		// is emptied to "" and the zip is removed.
		assertEquals(1, tp.getInt("HotfixVersion2", 0));
		assertEquals("", tp.getString("HotfixConfig", null));
		assertFalse(zip.exists());
	}

	@Test
	public void aZipWithAnotherChecksumIsDeletedAndNotStored() {
		Intent start = query();
		JsonObject config = new Gson().fromJson(start.getStringExtra("HotfixConfigStr"), JsonObject.class);
		// Replaces the server's checksum with a different one, so the download's check of the zip
		// fails.
		config.addProperty("checkcode", "00000000000000000000000000000000");
		download(start.putExtra("HotfixConfigStr", config.toString()));
		// The mismatching zip is deleted and HotfixConfig is never written: it stays null, not "".
		assertFalse(new File(app.getFilesDir(), "hotfix/13_1/h5_13_1.zip").exists());
		assertNull(tp.getString("HotfixConfig", null));
	}

	@Test
	public void onlyANewerHotfixOfTheInstalledLineIsFetched() {
		tp.putInt("HotfixVersion1", 12);
		assertNull(query());
		tp.putInt("HotfixVersion1", 13);
		// 13_1 is already installed, so the offer is not newer.
		tp.putInt("HotfixVersion2", 1);
		assertNull(query());
	}

	@Test
	public void aStoredHotfixThatIsNoZipFailsAndIsNotRecordedAsInstalled() throws Exception {
		File notZip = new File(app.getFilesDir(), "hotfix/13_1/h5_13_1.zip");
		notZip.getParentFile().mkdirs();
		// Plants text where the zip would be, then stores the server's config pointing at it, as
		// if a download had succeeded.
		Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		JsonObject config = new Gson().fromJson(query().getStringExtra("HotfixConfigStr"), JsonObject.class);
		config.addProperty("localPath", notZip.getPath());
		tp.putString("HotfixConfig", config.toString());

		TabMainActivity tab = offlineMainTabs();
		Intent offer = awaitStarted(tab, CustomAlertActivity.class, "HotfixConfig");
		shadowOf(tab).receiveResult(offer, Activity.RESULT_OK, offer);
		// Any alert carrying a message; the offer itself was consumed by the earlier wait.
		Intent retry = awaitStarted(tab, CustomAlertActivity.class, "message");
		assertEquals("更新失败，是否重试？", retry.getStringExtra("message"));
		// The failed install leaves the version unrecorded and keeps the config, so a retry can
		// use it.
		assertEquals(0, tp.getInt("HotfixVersion2", 0));
		assertEquals(config.toString(), tp.getString("HotfixConfig", null));
	}
}
