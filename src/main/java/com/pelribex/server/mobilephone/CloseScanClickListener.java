/*
 * Closes the scan panel of the mobile pay bill. hideView runs first, and then the panel is set to
 * GONE.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class CloseScanClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	CloseScanClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		Mob_Pay_Bill.hideView(activity, activity.llScancode);
		activity.llScancode.setVisibility(View.GONE);
	}
}
