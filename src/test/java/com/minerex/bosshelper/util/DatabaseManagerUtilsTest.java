/*
 * Exercises the store for location fixes and location-exception events through real instances
 * running under Robolectric. Each test gets its instances from a helper that records them, so the
 * after-hook can destroy every one. Tests save rows built by two map factories, read them back per
 * user under a row cap, and delete them by kind. They also pin down two behaviours: an older
 * version number stored in preferences makes the next instance start from an empty copy of the
 * database, and a batch save that fails partway leaves the earlier contents as they were.
 */
package com.minerex.bosshelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Every instance made by open() lands here, so close() can destroy it even when a test fails
	 * midway.
	 */
	private final ArrayList<DatabaseManagerUtils> opened = new ArrayList<>();

	private DatabaseManagerUtils open() {
		DatabaseManagerUtils db = new DatabaseManagerUtils(ctx);
		opened.add(db);
		return db;
	}

	@After
	public void close() {
		for (DatabaseManagerUtils db : opened)
			db.destroyDatabase();
	}

	/**
	 * Builds one fix under the capitalised keys the save path takes; reads give the values back
	 * under other keys, so "TimeStamp" comes back as "time" and "Battery" as "battery". Position
	 * is the same for every fix, so only user, time and battery tell rows apart.
	 */
	private static HashMap<String, Object> fix(int user, int time, int battery) {
		HashMap<String, Object> m = new HashMap<>();
		m.put("UserID", user);
		m.put("TimeStamp", time);
		m.put("Lat", 31.2304);
		m.put("Lng", 121.4737);
		m.put("Battery", battery);
		m.put("GPSState", 1);
		m.put("NetworkState", 0);
		m.put("precision", (short) 30);
		m.put("state", 2);
		return m;
	}

	/**
	 * Each flag is its key's length modulo 2: "isGpsOpen" has 9 letters and yields 1, and
	 * "isNetworkConnected" has 18 and yields 0, as the read test checks.
	 */
	private static HashMap<String, Object> event(int user, int time) {
		HashMap<String, Object> m = new HashMap<>();
		m.put("userId", user);
		m.put("timestamp", time);
		m.put("battery", 15);
		for (String k : new String[]{"isGpsOpen", "isNetworkOpen", "isFlightMode", "isCloseMobile", "isLogout", "isNetworkConnected"})
			m.put(k, k.length() % 2);
		return m;
	}

	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	@Test
	public void nativeLocationsAreSavedReadOldestFirstPerUserAndDeleted() {
		DatabaseManagerUtils db = open();
		// User 7's rows go in newest first (300, then 100), so finding 100 at index 0 below shows
		// that reads order by time rather than by insertion.
		assertTrue(db.saveToDatabase(list(fix(7, 300, 50), fix(7, 100, 60), fix(8, 200, 70))));
		ArrayList<HashMap<String, Object>> rows = db.getFromDatabase(10, 7);
		assertEquals(2, rows.size());
		HashMap<String, Object> first = rows.get(0);
		assertEquals(100, first.get("time"));
		assertEquals(60, first.get("battery"));
		assertEquals(31.2304, (Double) first.get("lat"), 1e-4);
		assertEquals((short) 30, first.get("precision"));
		// The first argument caps the row count, so a cap of 1 returns only the oldest of user 7's
		// two fixes.
		assertEquals(1, db.getFromDatabase(1, 7).size());
		// Kind 0 selects fixes; deleting the read-back row leaves user 7's fix at 300 and user 8's
		// fix untouched.
		assertTrue(db.deleteFromDatabase(list(first), 0));
		rows = db.getFromDatabase(10, 7);
		assertEquals(1, rows.size());
		assertEquals(300, rows.get(0).get("time"));
		assertEquals(1, db.getFromDatabase(10, 8).size());
	}

	@Test
	public void exceptionLocationsAreSavedReadPerUserAndDeleted() {
		DatabaseManagerUtils db = open();
		assertTrue(db.saveExceptionLocationInfoToDatabase(list(event(5, 20), event(5, 10), event(6, 30))));
		ArrayList<HashMap<String, Object>> rows = db.getExceptionLocationInfoFromDatabase(10, 5);
		assertEquals(2, rows.size());
		assertEquals(10, rows.get(0).get("timestamp"));
		assertEquals(5, rows.get(0).get("userId"));
		assertEquals(1, rows.get(0).get("isGpsOpen"));
		assertEquals(0, rows.get(0).get("isNetworkConnected"));
		// Kind 1 selects events; the last check shows that saved events do not show up among user
		// 5's fixes.
		assertTrue(db.deleteFromDatabase(rows, 1));
		assertEquals(0, db.getExceptionLocationInfoFromDatabase(10, 5).size());
		assertEquals(1, db.getExceptionLocationInfoFromDatabase(10, 6).size());
		assertEquals(0, db.getFromDatabase(10, 5).size());
	}

	@Test
	public void anOlderStoredVersionRecopiesTheEmptyDatabase() {
		DatabaseManagerUtils db = open();
		assertTrue(db.saveToDatabase(list(fix(7, 100, 50))));
		// The row outlives destroyDatabase, because the next instance still reads it; only the
		// older version number stored afterwards makes the following instance start from the empty
		// copy.
		db.destroyDatabase();
		assertEquals(1, open().getFromDatabase(10, 7).size());
		TrayPreferencesUtil.getInstance(ctx).putInt("DatabaseVersion", 5);
		assertEquals(0, open().getFromDatabase(10, 7).size());
	}

	@Test
	public void aFailedInsertKeepsTheStoredRecords() {
		DatabaseManagerUtils db = open();
		assertTrue(db.saveToDatabase(list(fix(7, 100, 50))));
		// the shipped tables have no constraint: one that the second row below breaks
		SQLiteDatabase other = SQLiteDatabase.openDatabase(new File(ctx.getFilesDir(), "smartwork/database/smartwork.db").getPath(), null, 0);
		other.execSQL("create unique index one_fix on nativelocation(userid, time)");
		other.close();
		// The batch holds a new fix at 200 and a duplicate at 100. Save reports false, and a fresh
		// instance still counts one row, so the fix at 200 was not kept either: the batch is
		// stored whole or not at all.
		assertFalse(db.saveToDatabase(list(fix(7, 200, 50), fix(7, 100, 50))));
		assertEquals(1, open().getFromDatabase(10, 7).size());
	}
}
