package com.minerex.bosshelper.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 调试日志
 */
public class LogUtils {
	public static boolean isDebug = false;
	private static final String TAG = "BossHelper";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static String getExceptionString(Exception e) {
		return getThrowableString(e);
	}

	public static String getErrorString(Error e) {
		return getThrowableString(e);
	}

	private static String getThrowableString(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
