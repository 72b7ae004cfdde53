package com.pelribex.server.mobilephone;

import android.content.ContextWrapper;
import android.view.View;

class DuplicatePayConfirmListener implements View.OnClickListener {

	private final Mob_Pay_Bill.PayWayClickListener listener;

	DuplicatePayConfirmListener(Mob_Pay_Bill.PayWayClickListener listener) {
		this.listener = listener;
	}


	@Override
	public void onClick(View v) {
		// The button's context is the dialog's theme wrapper around the screen.
		((Mob_Pay_Bill) ((ContextWrapper) v.getContext()).getBaseContext()).confirmHelper.dismiss();
	}
}
