/*
 * Highlights the recommended icon, filters the dish list to recommended dishes and records that
 * filter as the default an emptied search returns to.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 推荐: lists the dishes recommended and marks the type as the current one. */
final class RecmdClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	RecmdClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.recmdIconView.setBackgroundResource(0);
		orderlist.recmdIconView = orderlist.recmdImage;
		orderlist.recmdIconView.setBackgroundResource(R.drawable.mob_bg_complete);
		// defaultWhere takes the same clause, so clearing the search box restores this filter
		// rather than an earlier one.
		orderlist.whereClause = " Where iRecmdFlg=1 ";
		orderlist.defaultWhere = orderlist.whereClause;
		Mob_Add_Orderlist.slideInFromRight(orderlist);
		orderlist.clearSearchOrClose();
	}
}
