/*
 * Hides the scan-code choice and starts the ZXing scanner to read the customer's payment code.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class PaymentCodeClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	PaymentCodeClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.llScancode.setVisibility(View.GONE);
		Mob_Pay_Bill.startZxingScan(activity);
	}
}
