package com.pelribex.server;

import android.widget.CompoundButton;

/** The pager is of one make only: choosing this one clears the other. */
class BoLiCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Setting_433 activity;

	BoLiCheckListener(Setting_433 activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.jingYuanCheck.setChecked(false);
		}
	}
}
