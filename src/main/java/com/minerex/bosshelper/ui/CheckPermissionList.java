/*
 * Transparent-flow activity that checks a list of permissions passed in its intent and requests
 * the ones missing. It hands the outcome back to the caller through setResult. The result is
 * returned in the extra "permissionResult": 0 when every permission is held or granted, and 1
 * otherwise. On API levels below 23 it finishes with 0 without checking anything.
 */
package com.minerex.bosshelper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionList extends Activity {

    private static final int PERMISS_CONTACT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The caller must put the permission names under "permissionList"; on API 23 and above the
        // loop in checkPermissionByNeed reads its length.
        String[] permissionsList = intent.getStringArrayExtra("permissionList");
        checkPermissionByNeed(this, permissionsList, PERMISS_CONTACT);
    }

    /**
     * The activity finishes only after the system answers, in onRequestPermissionsResult, unless
     * nothing is missing, in which case it finishes at once with 0.
     */
    public void checkPermissionByNeed(Activity activity, String[] needRequestPermissonList, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lackPermissions = new ArrayList<>();
            for (int i = 0; i < needRequestPermissonList.length; i++) {
                if (!checkSinglePermission(activity,
                        needRequestPermissonList[i])) {
                    lackPermissions.add(needRequestPermissonList[i]);
                }
            }

            if (lackPermissions.isEmpty()) {
                finishCurrentActivity(0);
            } else {
                String[] requestPermissions = new String[lackPermissions.size()];
                lackPermissions.toArray(requestPermissions);
                ActivityCompat.requestPermissions(activity, requestPermissions,
                        requestCode);
            }
        } else {
            finishCurrentActivity(0);
        }
    }

    /**
     * Chooses the check by target SDK. For targets of 23 and above it uses the plain runtime
     * grant. Below that, PermissionChecker is used, which also reports an app-op the user disabled
     * as not granted.
     */
    public static boolean checkSinglePermission(Activity activity, String permission) {
        boolean result = true;
        int targetSdkVersion = getTargetSdkVersion(activity);
        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat
                    .checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        } else {
            if (PermissionChecker.checkSelfPermission(activity, permission)
                    != PermissionChecker.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }


    /**
     * Returns 0 if reading the application info throws. checkSinglePermission then takes the
     * PermissionChecker branch.
     */
    public static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, as when the request is interrupted, counts as not granted and
        // finishes with 1.
        boolean isAllGranted = grantResults.length > 0;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
        }
        if (isAllGranted) {
            finishCurrentActivity(0);
        } else {
            finishCurrentActivity(1);
        }
    }

    /**
     * Shows a dialog pointing the user to the system permission settings; pressing its button
     * finishes with result 1.
     */
    public void dealWithNoPermissions(Activity activity) {
        // permission has been denied
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("授权失败").setMessage("请点击“设置”-“权限”-打开所需权限").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishCurrentActivity(1);
                    }
                }).show();
    }

    /**
     * The result code is always RESULT_OK, so callers must read the extra. The launching intent is
     * reused, so its original extras, including the permission list, come back too.
     */
    public void finishCurrentActivity(int permissionResult) {
        Intent intent = getIntent();
        intent.putExtra("permissionResult", permissionResult);
        setResult(RESULT_OK, intent);
        finish();
    }
}
