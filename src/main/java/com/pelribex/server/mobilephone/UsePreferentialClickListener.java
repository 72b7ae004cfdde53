/*
 * Opens the screen's discount dialog; choosing the discount is left to that dialog.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class UsePreferentialClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	UsePreferentialClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.discountDialog.showDialog();
	}
}
