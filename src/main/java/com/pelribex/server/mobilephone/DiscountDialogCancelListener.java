/*
 * Cancel button handler of the pay screen's discount dialog: a tap dismisses that dialog without
 * applying or storing any rate.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class DiscountDialogCancelListener implements View.OnClickListener {

	private final Mob_Pay_Bill.DiscountDialog dialog;

	DiscountDialogCancelListener(Mob_Pay_Bill.DiscountDialog dialog) {
		this.dialog = dialog;
	}


	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
