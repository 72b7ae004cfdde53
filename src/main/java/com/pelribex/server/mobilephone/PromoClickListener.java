/*
 * Highlights the promotion icon, filters the dish list to promotion dishes and records that filter
 * as the default an emptied search returns to.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** 特价菜: lists the dishes on promotion and marks the type as the current one. */
final class PromoClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	PromoClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		// The previous type's icon loses its highlight before the field moves to this one.
		orderlist.recmdIconView.setBackgroundResource(0);
		orderlist.recmdIconView = orderlist.promoImage;
		orderlist.recmdIconView.setBackgroundResource(R.drawable.mob_bg_complete);
		orderlist.whereClause = " Where iPromPrFlg=1 ";
		orderlist.defaultWhere = orderlist.whereClause;
		Mob_Add_Orderlist.slideInFromRight(orderlist);
		orderlist.clearSearchOrClose();
	}
}
