package com.pelribex.utils;

import android.content.Context;
import android.os.Build;

/**
 * Device id of older phones (below API 23): the hardware serial number, or "" when it is unknown.
 */
public class DeviceInfoHelper {

	public DeviceInfoHelper(Context context) {
	}

	@SuppressWarnings("deprecation")
	public String getDeviceId() {
		String serial = Build.SERIAL;
		return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
	}
}
