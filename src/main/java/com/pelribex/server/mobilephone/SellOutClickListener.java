package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 售完菜: lists the dishes sold out, as the server has them now, and marks the type as the current one. */
final class SellOutClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	SellOutClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.recmdIconView.setBackgroundResource(0);
		orderlist.recmdIconView = orderlist.sellOutImage;
		orderlist.recmdIconView.setBackgroundResource(R.drawable.mob_bg_complete);
		orderlist.requestSellOutItems();
	}
}
