/*
 * Checks CheckPermissionUtils and the CheckPermissionList activity against permissions Robolectric
 * grants or denies. The utility's startCheck returns 1 when everything is granted. Otherwise it
 * requests only the missing permissions and returns 0. The activity finishes with 0 or 1 in its
 * result intent. Separate tests cover an app op revoking a grant below target 23 and the tip text
 * built from missing permissions.
 */
package com.minerex.bosshelper.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.minerex.bosshelper.util.CheckPermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CheckPermissionTest {
	private static final String CAMERA = Manifest.permission.CAMERA;
	private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
	private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void utilsGiveOneWhenGrantedElseRequestTheMissingOnes() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf(app).grantPermissions(CAMERA);
		shadowOf(app).denyPermissions(FINE, COARSE);
		// With everything granted, startCheck returns 1 and makes no request.
		assertEquals(1, new CheckPermissionUtils(activity, new String[]{CAMERA}, 7).startCheck());
		assertNull(shadowOf(activity).getLastRequestedPermission());

		CheckPermissionUtils check = new CheckPermissionUtils(activity, new String[]{CAMERA, FINE, COARSE}, 9);
		// CAMERA is granted, so only FINE and COARSE are requested, under request code 9, and kept
		// as the missing list.
		assertEquals(0, check.startCheck());
		ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
		assertEquals(9, req.requestCode);
		assertArrayEquals(new String[]{FINE, COARSE}, req.requestedPermissions);
		assertEquals(Arrays.asList(FINE, COARSE), check.getCurrentNoAuthorityList());
	}

	@Test
	public void belowTarget23AnAppOpRevokesAGrantedPermission() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		shadowOf(app).grantPermissions(CAMERA);
		// With the target lowered to 22, the check also consults the app op, not only the runtime
		// grant.
		app.getApplicationInfo().targetSdkVersion = 22;
		assertTrue(CheckPermissionUtils.checkSinglePermission(activity, CAMERA));
		app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(),
				app.getPackageName(), AppOpsManager.MODE_IGNORED);
		// With the camera op set to MODE_IGNORED, the granted permission reads as refused in both
		// the utility and the activity's check.
		assertFalse(CheckPermissionUtils.checkSinglePermission(activity, CAMERA));
		assertFalse(CheckPermissionList.checkSinglePermission(activity, CAMERA));
	}

	@Test
	public void tipNamesEachMissingGroupOnce() {
		CheckPermissionUtils check = new CheckPermissionUtils(Robolectric.setupActivity(Activity.class), new String[0], 1);
		// FINE and COARSE fall in one group and give a single name.
		assertEquals("未获取到定位权限", check.getNoAuthorityTip(new ArrayList<>(Arrays.asList(FINE, COARSE))));
		String two = check.getNoAuthorityTip(new ArrayList<>(Arrays.asList(FINE, CAMERA)));
		// Two groups give two names joined by "、", and either order is accepted.
		assertTrue(two.equals("未获取到定位权限、相机权限") || two.equals("未获取到相机权限、定位权限"));
		// A permission outside the known groups gets the generic tip, and an empty list gives "".
		assertEquals("未获取到相应权限", check.getNoAuthorityTip(new ArrayList<>(Arrays.asList("x.Y"))));
		assertEquals("", check.getNoAuthorityTip(new ArrayList<>()));
	}

	private CheckPermissionList launch(String... perms) {
		Intent i = new Intent(app, CheckPermissionList.class).putExtra("permissionList", perms);
		return Robolectric.buildActivity(CheckPermissionList.class, i).setup().get();
	}

	private static int result(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// -1 shows that the result intent had no permissionResult extra.
		return shadowOf(a).getResultIntent().getIntExtra("permissionResult", -1);
	}

	@Test
	public void listFinishesWithZeroWhenAllAreGranted() {
		shadowOf(app).grantPermissions(CAMERA, FINE);
		// With nothing to request, the activity finishes at once with 0.
		assertEquals(0, result(launch(CAMERA, FINE)));
	}

	@Test
	public void listRequestsMissingOnesAndFinishesWithOneWhenDenied() {
		shadowOf(app).grantPermissions(CAMERA);
		shadowOf(app).denyPermissions(FINE);
		CheckPermissionList a = launch(CAMERA, FINE);
		ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(new String[]{FINE}, req.requestedPermissions);
		// The denial is handed back with the request's own code, as the system would, and the
		// activity then finishes with 1.
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(1, result(a));
	}
}
