/*
 * Shows a short toast; without a context, the application instance serves as one.
 */
package com.pelribex.utils;

import android.content.Context;
import android.widget.Toast;

import com.pelribex.TCSLApplication;

public class ToastUtils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(String msg) {
		show(TCSLApplication.getInstance(), msg);
	}
}
