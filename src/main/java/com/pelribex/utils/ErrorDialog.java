package com.pelribex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A server's error message with one button; the listener, if any, hears the button. */
public class ErrorDialog {

	public static void show(Context context, String msg) {
		show(context, msg, null);
	}

	public static void show(Context context, String msg, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", listener).show();
	}
}
