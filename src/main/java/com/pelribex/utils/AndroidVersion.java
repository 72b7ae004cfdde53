/*
 * Returns the API level of the platform the app runs on.
 */
package com.pelribex.utils;

import android.os.Build;

public class AndroidVersion {

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}
}
