/*
 * Runs the album, grid and crop screens used to choose a photo, against images that setUp inserts
 * into Robolectric's MediaStore. Each screen is built by hand, and forward carries a finished
 * screen's result back to the screen that started it. The tests also fix where the location comes
 * from. A GPS fix is used when the location permission is granted; otherwise the static cached
 * address in LocationBaseActivity is used when it is young enough. Those static fields are cleared
 * before each test so that no test sees another's cache.
 */
package com.minerex.bosshelper.ui.mine;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.meedoon.smarttalk.ui.adapter.album.ImageBucket;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.ImageCropActivity;
import com.minerex.bosshelper.ui.base.LocationBaseActivity;
import com.minerex.bosshelper.widget.NavigationBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // native decodeFile needs java.io opened to it
public class PhotoPickerTest {
	private Application app;
	/**
	 * camera and shot are the written files that the grid must hand back.
	 */
	private File camera;
	private File shot;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// These fields are static and outlive a single test in the same process, so they are reset
		// here.
		LocationBaseActivity.locationAddressStr = null;
		LocationBaseActivity.earthLocation = null;
		LocationBaseActivity.locationAddressTime = 0;
		// the device's media store: two images in DCIM (one of them no longer on disk) and one in Pictures
		camera = image("DCIM/", "a.jpg", true);
		// This image is listed in the store but never written, and is used later for the
		// missing-file case.
		image("DCIM/", "gone.jpg", false);
		shot = image("Pictures/", "b.png", true);
	}

	/** Adds an image to the media store (it names the file) and writes the file if asked. */
	private File image(String folder, String name, boolean write) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		// A name ending in ".png" is stored as image/png, and anything else as image/jpeg.
		values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		if (write) {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(new byte[]{1, 2, 3});
			}
		}
		return file;
	}

	/** The album list started for a result by a caller that passes its own "photoType" extra. */
	private PhotoDirListActivity albums(boolean crop) {
		// photoType 3 must come back unchanged at the end of the chain.
		Intent start = new Intent(app, PhotoDirListActivity.class).putExtra("CropImage", crop).putExtra("photoType", 3);
		return Robolectric.buildActivity(PhotoDirListActivity.class, start).setup().get();
	}

	private static Intent pick(Activity a, int listId, int position) {
		AdapterView<?> list = a.findViewById(listId);
		// Clicks the given position with the position also used as the id, and returns what the
		// click started, or null.
		list.performItemClick(list, position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Hands a screen's result back to the screen that started it. */
	private static Intent forward(Activity from, Activity to, Intent started) {
		ShadowActivity shadow = shadowOf(from);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// Passing the original started intent lets receiveResult match the request; the receiving
		// screen must then have finished, and its own result is returned.
		shadowOf(to).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
		assertTrue(to.isFinishing());
		return shadowOf(to).getResultIntent();
	}

	/** Lets the location lookup's worker thread finish and its report reach the screen. */
	private static void letLocationArrive() throws InterruptedException {
		// Always waits all 25 rounds of 20 ms, about half a second, because there is no condition
		// to stop early.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aPickedImageIsCroppedAndComesBackWithTheLocation() throws InterruptedException {
		// The permission, the enabled provider and the last known fix together let the album
		// screen pick up 31.2304, 121.4737.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		PhotoDirListActivity albums = albums(true);
		letLocationArrive();
		ListView list = albums.findViewById(R.id.photo_dir_listview);
		// Two buckets: DCIM holds two entries, including the missing file, and Pictures holds one.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("DCIM", ((ImageBucket) list.getAdapter().getItem(0)).bucketName);
		assertEquals(2, ((ImageBucket) list.getAdapter().getItem(0)).imageList.size());

		// Position 1 is Pictures, whose only image is b.png.
		Intent toGrid = pick(albums, R.id.photo_dir_listview, 1);
		assertEquals(SelectPhotoGridActivity.class.getName(), className(toGrid));
		assertEquals("Pictures", toGrid.getStringExtra("name"));
		assertTrue(toGrid.getBooleanExtra("CropImageFlag", false));
		SelectPhotoGridActivity grid = Robolectric.buildActivity(SelectPhotoGridActivity.class, toGrid).setup().get();
		assertEquals("Pictures", ((NavigationBar) grid.findViewById(R.id.navigation_bar)).getTv_title().getText());

		Intent toCrop = pick(grid, R.id.gridview, 0);
		assertEquals(ImageCropActivity.class.getName(), className(toCrop));
		// The grid passes the chosen file's path to the crop screen as InputPath.
		assertEquals(shot.getPath(), toCrop.getStringExtra("InputPath"));
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
		((NavigationBar) crop.findViewById(R.id.navigation_bar)).getBtn_right().performClick();
		// The right button crops and sets OutputPath to a new file that must exist.
		String cropped = shadowOf(crop).getResultIntent().getStringExtra("OutputPath");
		assertTrue(new File(cropped).isFile());

		// The crop result reaches the grid, then the grid's result reaches the albums, whose
		// result carries photoType, OutputPath and the coordinates.
		forward(crop, grid, toCrop);
		Intent result = forward(grid, albums, toGrid);
		assertEquals(3, result.getIntExtra("photoType", 0));
		assertEquals(cropped, result.getStringExtra("OutputPath"));
		assertEquals(31.2304, result.getDoubleExtra("locationLat", 0), 1e-9);
		assertEquals(121.4737, result.getDoubleExtra("locationLon", 0), 1e-9);
	}

	@Test
	public void withoutCropTheImageItselfComesBackWithARecentCachedAddress() {
		// no location permission: this screen gets no fix, and a cached address under 3 minutes old fills in
		LocationBaseActivity.locationAddressStr = "上海市黄浦区人民大道200号";
		LocationBaseActivity.earthLocation = new LatLng(31.23, 121.47);
		// 60 seconds old, inside the three-minute window.
		LocationBaseActivity.locationAddressTime = System.currentTimeMillis() - 60000;
		PhotoDirListActivity albums = albums(false);
		Intent toGrid = pick(albums, R.id.photo_dir_listview, 0);
		assertFalse(toGrid.getBooleanExtra("CropImageFlag", true));
		SelectPhotoGridActivity grid = Robolectric.buildActivity(SelectPhotoGridActivity.class, toGrid).setup().get();

		// Position 1 is gone.jpg, so a toast shows and the grid stays open.
		pick(grid, R.id.gridview, 1);
		assertEquals("图片文件不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(grid.isFinishing());
		pick(grid, R.id.gridview, 0);
		Intent result = forward(grid, albums, toGrid);
		assertEquals(camera.getPath(), result.getStringExtra("OutputPath"));
		assertEquals("上海市黄浦区人民大道200号", result.getStringExtra("locationAddress"));
		assertEquals(31.23, result.getDoubleExtra("locationLat", 0), 1e-9);

		// an older cached address is not used
		LocationBaseActivity.locationAddressTime = System.currentTimeMillis() - 200000;
		albums = albums(false);
		toGrid = pick(albums, R.id.photo_dir_listview, 0);
		grid = Robolectric.buildActivity(SelectPhotoGridActivity.class, toGrid).setup().get();
		pick(grid, R.id.gridview, 0);
		result = forward(grid, albums, toGrid);
		assertEquals("定位失败", result.getStringExtra("locationAddress"));
		// With neither a fix nor a fresh cache, the result carries the failure address and a
		// latitude of 200.
		assertEquals(200, result.getDoubleExtra("locationLat", 0), 1e-9);
	}
}
