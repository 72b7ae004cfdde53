package com.pelribex.server.mobilephone;

import android.view.View;

/** 名称: sorts the dishes by keyword, ascending first, then turning at each tap. */
final class NameSortClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	NameSortClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) orderlist.nameTitle.getTag() == 1 ? 2 : 1;
		orderlist.nameTitle.setTag(tag);
		orderlist.priceTitle.setTag(0);
		orderlist.orderBy = tag == 1 ? " cKeyWD ASC " : " cKeyWD DESC ";
		orderlist.refreshSortLabels();
		orderlist.loadItemList(false);
	}
}
