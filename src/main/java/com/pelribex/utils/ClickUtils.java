package com.pelribex.utils;

import android.os.SystemClock;

/** Guards against repeated taps: one clock shared by every caller. */
public class ClickUtils {

	private static long lastClickTime;

	/** True when the previous call came less than intervalMillis ago; every call restarts the clock. */
	public static synchronized boolean isFastClick(long intervalMillis) {
		long now = SystemClock.elapsedRealtime();
		boolean fast = lastClickTime != 0 && now - lastClickTime < intervalMillis;
		lastClickTime = now;
		return fast;
	}
}
