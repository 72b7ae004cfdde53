package com.pelribex.server.mobilephone;

import android.content.ContextWrapper;
import android.view.View;

class VipQueryFirstConfirmListener implements View.OnClickListener {

	private final Mob_Pay_Bill.PayWayClickListener listener;

	VipQueryFirstConfirmListener(Mob_Pay_Bill.PayWayClickListener listener) {
		this.listener = listener;
	}


	@Override
	public void onClick(View v) {
		// The button's context is the dialog's theme wrapper around the screen; the card tab opens.
		Mob_Pay_Bill activity = (Mob_Pay_Bill) ((ContextWrapper) v.getContext()).getBaseContext();
		activity.confirmHelper.dismiss();
		Mob_Pay_Bill.switchPanel(activity, 2);
		Mob_Pay_Bill.moveTabIndicator(activity, 2);
	}
}
