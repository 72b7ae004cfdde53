/*
 * Toggles member pricing once a member card has been queried, relabels the button and the price
 * note, then reprices the dishes.
 */
package com.pelribex.server.mobilephone;

import android.view.View;
import android.widget.Button;

class UseVipPriceClickListener implements View.OnClickListener {

	private final Mob_Pay_Bill activity;

	UseVipPriceClickListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		// Until a card answer is stored in vipXml the toggle is refused with a prompt.
		if ("".equals(activity.vipXml)) {
			activity.messageHelper.show("请先查询会员卡！");
			return;
		}
		// Toggles the member prices: with them the member-price column is charged.
		activity.vipPriceUsed = !activity.vipPriceUsed;
		activity.usePreferential = activity.vipPriceUsed;
		// Price mode becomes 1 on both turns, on and off.
		activity.priceMode = "1";
		((Button) v).setText(activity.vipPriceUsed ? "原价" : "会员价");
		activity.tvPreferentialInfo.setText(activity.vipPriceUsed ? "会员价" : "");
		activity.recalcItemPrices();
	}
}
