/*
 * Click handler that writes an empty string into the search field of the ordering screen it was
 * built with.
 */
package com.pelribex.server.mobilephone;

import android.view.View;

/** Empties the old ordering screen's search box. */
final class DeleteClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	DeleteClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.searchEdit.setText("");
	}
}
