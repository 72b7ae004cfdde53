package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 时价菜: lists the dishes priced at the day's price and marks the type as the current one. */
final class CurPriceClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	CurPriceClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.recmdIconView.setBackgroundResource(0);
		orderlist.recmdIconView = orderlist.curPriceImage;
		orderlist.recmdIconView.setBackgroundResource(R.drawable.mob_bg_complete);
		orderlist.whereClause = " Where iCurPrFlg=1 ";
		orderlist.defaultWhere = orderlist.whereClause;
		Mob_Add_Orderlist.slideInFromRight(orderlist);
		orderlist.clearSearchOrClose();
	}
}
