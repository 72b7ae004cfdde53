/*
 * Closes the pager settings screen without storing the channel or the pager make.
 */
package com.pelribex.server;

import android.view.View;

/** Leaves the pager settings unchanged. */
class SettingCancelListener implements View.OnClickListener {

	private final Setting_433 activity;

	SettingCancelListener(Setting_433 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
