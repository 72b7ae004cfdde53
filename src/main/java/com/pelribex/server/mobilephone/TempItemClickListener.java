package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 临时菜: lists the dishes made up for the day, as the server has them now, and marks the type as the current one. */
final class TempItemClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	TempItemClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.recmdIconView.setBackgroundResource(0);
		orderlist.recmdIconView = orderlist.tempItemImage;
		orderlist.recmdIconView.setBackgroundResource(R.drawable.mob_bg_complete);
		orderlist.requestTempItems();
	}
}
