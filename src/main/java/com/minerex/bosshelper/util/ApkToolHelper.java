package com.minerex.bosshelper.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import com.minerex.bosshelper.beans.RootMatchPackage;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 系统、设备与安装包信息
 */
public class ApkToolHelper {
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

	//小米 MIUI 系统
	public static boolean isMIUI() {
		return !StringUtils.isStrEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

	//华为 EMUI 系统，可使用华为推送
	public static boolean isEMUICanPush() {
		return !StringUtils.isStrEmpty(getSystemProperty("ro.build.version.emui"));
	}

	//华为 EMUI 8（ro.build.version.emui 为 EmotionUI_8.x），后台定位改用前台服务 EMUI8LocationService
	public static boolean isEMUI8() {
		return getSystemProperty("ro.build.version.emui").startsWith("EmotionUI_8");
	}

	//设备已 root：存在 su 文件，或装有服务器下发的 root 工具包之一
	public static boolean isDeviceRooted(Context context, List<RootMatchPackage> rootMatchPackageList) {
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}
		if (rootMatchPackageList != null) {
			PackageManager pm = context.getPackageManager();
			for (RootMatchPackage rootMatchPackage : rootMatchPackageList) {
				String packageName = rootMatchPackage == null ? null : rootMatchPackage.getPackageName();
				if (StringUtils.isStrEmpty(packageName))
					continue;
				try {
					pm.getPackageInfo(packageName, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					//未安装
				}
			}
		}
		return false;
	}

	//设备信息，随登录上报
	public static String collectDeviceInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("  brand:").append(Build.BRAND);
		sb.append("  model:").append(Build.MODEL);
		sb.append("  manufacturer:").append(Build.MANUFACTURER);
		sb.append("  release:").append(Build.VERSION.RELEASE);
		sb.append("  sdk:").append(Build.VERSION.SDK_INT);
		PackageInfo info = getPackageInfo(context);
		if (info != null)
			sb.append("  versionName:").append(info.versionName).append("  versionCode:").append(info.versionCode);
		return sb.toString();
	}

	//本 APP 的安装包信息
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.log(LogUtils.getExceptionString(e));
			return null;
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	//GPS 是否打开
	public static boolean getGpsStatu(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	//GPS 是否打开（打卡时上报 GPSState）
	public static boolean isGPSOpen(Context context) {
		return getGpsStatu(context);
	}

	/**
	 * @return 电量百分比，取不到时为 -1
	 */
	public static int getBatteryLevel(Context context) {
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent == null) {
			return -1;
		}
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) {
			return -1;
		}
		return level * 100 / scale;
	}

	//是否有可用的网络连接
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();
		} catch (SecurityException e) {
			return false;
		}
	}

	private static String getSystemProperty(String key) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, "");
		} catch (Exception e) {
			return "";
		}
	}
}
