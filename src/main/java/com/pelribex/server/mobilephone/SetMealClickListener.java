package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 套餐: lists the dishes that are set meals and marks the type as the current one. */
final class SetMealClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	SetMealClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.recmdIconView.setBackgroundResource(0);
		orderlist.recmdIconView = orderlist.setMealImage;
		orderlist.recmdIconView.setBackgroundResource(R.drawable.mob_bg_complete);
		orderlist.whereClause = " Where iSetMealFlg=1 ";
		orderlist.defaultWhere = orderlist.whereClause;
		Mob_Add_Orderlist.slideInFromRight(orderlist);
		orderlist.clearSearchOrClose();
	}
}
