/*
 * Stores the typed card password in the pay order, clears the box, hides the panel and submits the
 * payment; the password is set before submitPayOrder runs.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class PasswordCompleteClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	PasswordCompleteClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		Mob_Pay_Bill.payOrder.setCardPwd(activity.edtPassword.getText().toString());
		activity.edtPassword.setText("");
		Mob_Pay_Bill.hideView(activity, activity.llPassword);
		activity.llPassword.setVisibility(View.GONE);
		activity.submitPayOrder();
	}
}
