package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 新菜: lists the dishes new on the menu and marks the type as the current one. */
final class NewItemClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	NewItemClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.recmdIconView.setBackgroundResource(0);
		orderlist.recmdIconView = orderlist.newImage;
		orderlist.recmdIconView.setBackgroundResource(R.drawable.mob_bg_complete);
		orderlist.whereClause = " Where iNewFlg=1 ";
		orderlist.defaultWhere = orderlist.whereClause;
		Mob_Add_Orderlist.slideInFromRight(orderlist);
		orderlist.clearSearchOrClose();
	}
}
