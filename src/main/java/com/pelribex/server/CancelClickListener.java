/*
 * Closes the normal settings screen without saving, so nothing typed into its fields is stored.
 */
package com.pelribex.server;

import android.view.View;

/** Leaves the settings unchanged. */
class CancelClickListener implements View.OnClickListener {

	private final Setting_Normal activity;

	CancelClickListener(Setting_Normal activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
