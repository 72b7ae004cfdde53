/*
 * Opens the barcode scanner from the mobile pay bill, passing "booked" as the activity extra, and
 * slides it in from the right.
 */
package com.pelribex.server.mobilephone;

import android.content.Intent;
import android.view.View;
import com.pelribex.R;

class BarcodeClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	BarcodeClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// The scanner returns the member code as "barCode" (request 5).
		Intent intent = new Intent();
		intent.putExtra("activity", "booked");
		intent.setClass(activity, Mob_Zxing_Scancode.class);
		activity.startActivityForResult(intent, 5);
		// This must come right after startActivityForResult, so that it applies to that
		// transition.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
