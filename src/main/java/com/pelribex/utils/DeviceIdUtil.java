package com.pelribex.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Fallback device id when the phone gives none: the system's ANDROID_ID.
 */
public class DeviceIdUtil {

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
