package com.pelribex.server.mobilephone;

import android.view.View;

/** 单价: sorts the dishes by price, ascending first, then turning at each tap. */
final class PriceSortClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	PriceSortClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) orderlist.priceTitle.getTag() == 1 ? 2 : 1;
		orderlist.priceTitle.setTag(tag);
		orderlist.nameTitle.setTag(0);
		orderlist.orderBy = tag == 1 ? " mStdPr ASC " : " mStdPr DESC ";
		orderlist.refreshSortLabels();
		orderlist.loadItemList(false);
	}
}
