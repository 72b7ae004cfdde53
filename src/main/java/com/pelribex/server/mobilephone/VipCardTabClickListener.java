/*
 * Shows the pay-bill panel with index 2 and moves the tab indicator to the same index, keeping
 * panel and tab in step.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class VipCardTabClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	VipCardTabClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		Mob_Pay_Bill.switchPanel(activity, 2);
		Mob_Pay_Bill.moveTabIndicator(activity, 2);
	}
}
