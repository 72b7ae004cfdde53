/*
 * Closes the card-password panel without keeping the entered password, hiding it with the screen's
 * hide step and then setting it gone.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class PasswordCancelClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	PasswordCancelClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		Mob_Pay_Bill.hideView(activity, activity.llPassword);
		activity.llPassword.setVisibility(View.GONE);
	}
}
