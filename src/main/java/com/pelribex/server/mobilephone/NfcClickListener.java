/*
 * Opens the device's card-reading screen, picked by CardReaderSelector, as an activity for result,
 * so the read card comes back to the pay-bill screen.
 */
package com.pelribex.server.mobilephone;

import android.content.Intent;
import android.view.View;
import com.pelribex.R;
import com.pelribex.server.mobilephone.readcard.CardReaderSelector;

class NfcClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	NfcClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// The device's card reader returns the card number as "barCode" (request 5).
		Intent intent = new Intent();
		// The reading screen's class is chosen at run time rather than fixed here.
		intent.setClass(activity, CardReaderSelector.getCardActivityClass());
		activity.startActivityForResult(intent, 5);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
