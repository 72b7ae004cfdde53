/*
 * Hides the scan-code choice and starts the cloud POS scanner instead of the ZXing one.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class ScanCodeClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	ScanCodeClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.llScancode.setVisibility(View.GONE);
		Mob_Pay_Bill.startCloudPosScan(activity);
	}
}
