/*
 * Taps on the password panel dismiss the soft keyboard, using the tapped view's window token.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

class PasswordPanelClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	PasswordPanelClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
