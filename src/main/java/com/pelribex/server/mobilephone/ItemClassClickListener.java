/*
 * Tab handler on the ordering screen. It moves the highlight from the current tab to the class
 * button and shows the class panel in place of the type panel. It then switches the dish query to
 * the class filter, slides the content in from the left and clears the search.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 类别: shows the class list and the dishes of the class picked last. */
final class ItemClassClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	ItemClassClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.classTab.setBackgroundResource(android.R.drawable.btn_default);
		orderlist.classTab = orderlist.itemClassButton;
		orderlist.classTab.setBackgroundResource(R.drawable.mob_bg_complete);
		orderlist.itemTypeLayout.setVisibility(View.GONE);
		orderlist.itemClassLayout.setVisibility(View.VISIBLE);
		orderlist.whereClause = orderlist.classWhere;
		Mob_Add_Orderlist.slideInFromLeft(orderlist);
		orderlist.clearSearchOrClose();
	}
}
