package com.pelribex.server.mobilephone;

import android.view.View;
import com.pelribex.AppSettings;

class CancelPreferentialClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	CancelPreferentialClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// Back to the plain prices: no member or preferential price, no plan, no ratio discount.
		activity.usePreferential = false;
		activity.vipPriceUsed = false;
		activity.tvPreferentialInfo.setText("");
		AppSettings.getInstance().setDiscountRate("100");
		Mob_Pay_Bill.applyDiscount("", "100");
		activity.spinnerDiscount.setSelection(0);
		activity.recalcItemPrices();
	}
}
