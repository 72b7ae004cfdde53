package com.pelribex.server;

import android.view.View;

import com.pelribex.AppSettings;

/** Stores the channel and the pager make, then closes the screen; a bad channel keeps it open. */
class SettingOkListener implements View.OnClickListener {

	private final Setting_433 activity;

	SettingOkListener(Setting_433 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.helper.saveChannel(activity.channelInput.getText().toString())) {
			return;
		}
		AppSettings.getInstance().setJingYuan(activity.jingYuanCheck.isChecked());
		AppSettings.getInstance().setBoLi(activity.boLiCheck.isChecked());
		activity.finish();
	}
}
