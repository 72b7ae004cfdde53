package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 限购菜: lists the dishes sold in a limited number, as the server has them now, and marks the type as the current one. */
final class SaleLimitClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	SaleLimitClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.recmdIconView.setBackgroundResource(0);
		orderlist.recmdIconView = orderlist.saleLimitImage;
		orderlist.recmdIconView.setBackgroundResource(R.drawable.mob_bg_complete);
		orderlist.requestSaleLimitItems();
	}
}
