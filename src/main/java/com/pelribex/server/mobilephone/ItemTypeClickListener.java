/*
 * Tab handler on the ordering screen and the mirror of the class tab. It moves the highlight to
 * the type button, shows the type panel and restores the default dish filter. It then slides the
 * content in from the right and clears the search.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 类型: shows the dish types (recommended, promotion, ...) and the dishes of the type picked last. */
final class ItemTypeClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	ItemTypeClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.classTab.setBackgroundResource(android.R.drawable.btn_default);
		orderlist.classTab = orderlist.itemTypeButton;
		orderlist.classTab.setBackgroundResource(R.drawable.mob_bg_complete);
		orderlist.itemClassLayout.setVisibility(View.GONE);
		orderlist.itemTypeLayout.setVisibility(View.VISIBLE);
		orderlist.whereClause = orderlist.defaultWhere;
		Mob_Add_Orderlist.slideInFromRight(orderlist);
		orderlist.clearSearchOrClose();
	}
}
