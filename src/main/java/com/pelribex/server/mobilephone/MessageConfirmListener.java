package com.pelribex.server.mobilephone;

import android.view.View;

class MessageConfirmListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	MessageConfirmListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// The message ends the settling: the screen closes.
		activity.confirmHelper.dismiss();
		activity.finish();
	}
}
