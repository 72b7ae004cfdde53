/*
 * Shows the pay-bill panel with index 4 and moves the tab indicator to the same index, keeping
 * panel and tab in step.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class SettlementTabClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	SettlementTabClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		Mob_Pay_Bill.switchPanel(activity, 4);
		Mob_Pay_Bill.moveTabIndicator(activity, 4);
	}
}
