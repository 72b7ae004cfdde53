/*
 * Dismisses the screen's confirm dialog and does nothing else.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class PayFailedConfirmListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	PayFailedConfirmListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.confirmHelper.dismiss();
	}
}
