/*
 * Minimal tagged logger: getLogger tags by the class's simple name, and e() writes at error level,
 * with String.valueOf turning a null message into "null".
 */
package com.meedoon.smarttalk.utils;

import android.util.Log;

/**
 * 按类名打标签的日志
 */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
