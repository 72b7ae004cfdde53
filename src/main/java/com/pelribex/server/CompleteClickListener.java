package com.pelribex.server;

import android.view.View;

import com.pelribex.AppSettings;

/** Saves the server address and the timeout, then closes the screen. */
class CompleteClickListener implements View.OnClickListener {

	private final Setting_Normal activity;

	CompleteClickListener(Setting_Normal activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		save(activity);
		activity.finish();
	}

	/** A timeout that is not a number keeps the stored one. */
	static void save(Setting_Normal activity) {
		AppSettings.getInstance().setServerIp(activity.ipEdit.getText().toString().trim());
		try {
			AppSettings.getInstance().setTimeout(Integer.parseInt(activity.timeoutEdit.getText().toString().trim()));
		} catch (NumberFormatException e) {
		}
	}
}
