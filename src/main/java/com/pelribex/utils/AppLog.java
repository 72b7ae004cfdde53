/*
 * Thin wrappers over android.util.Log. log and debug write at debug level, info at info level and
 * error at error level. The tag "TCSL" is used when none is given.
 */
package com.pelribex.utils;

import android.util.Log;

/** The app's logcat logger. */
public class AppLog {

	private static final String TAG = "TCSL";

	public static void log(String msg) {
		// String.valueOf passes a null message on as the text "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
