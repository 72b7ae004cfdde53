/*
 * Finishes the mobile pay bill. While any amount remains, it shows the sum still due to two
 * decimals and stops; a remainder of zero or less goes on to prepareSubmit.
 */
package com.pelribex.server.mobilephone;

import android.view.View;
import com.pelribex.utils.MoneyFormat;

class CompleteClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	CompleteClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		if (activity.remainder > 0) {
			activity.messageHelper.show("还需支付" + MoneyFormat.format2(activity.remainder) + "元");
			return;
		}
		activity.prepareSubmit();
	}
}
