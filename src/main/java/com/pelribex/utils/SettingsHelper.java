package com.pelribex.utils;

import android.content.Context;

import com.pelribex.AppSettings;

/** Checks and stores the values typed on the 433 MHz pager settings screen. */
public class SettingsHelper {

	private final Context context;

	public SettingsHelper(Context context) {
		this.context = context;
	}

	/** Stores the channel typed; text that is not a whole number is refused with a message. */
	public boolean saveChannel(String text) {
		try {
			AppSettings.getInstance().setChannel(Integer.parseInt(text.trim()));
			return true;
		} catch (NumberFormatException e) {
			new MessageTip(context).show("信道须为数字");
			return false;
		}
	}
}
