package com.pelribex.server;

import android.widget.CompoundButton;

/** The pager is of one make only: choosing this one clears the other. */
class JingYuanCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Setting_433 activity;

	JingYuanCheckListener(Setting_433 activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.boLiCheck.setChecked(false);
		}
	}
}
