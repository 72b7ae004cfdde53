package com.pelribex.server.mobilephone;

import android.text.Editable;
import android.text.TextWatcher;

/** The search box of an older screen; the screen it is made for says what a change does. */
final class SearchTextWatcher implements TextWatcher {
	private Mob_Add_Orderlist orderlist;
	private Mob_Pay_Bill payBill;

	SearchTextWatcher(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	SearchTextWatcher(Mob_Pay_Bill payBill) {
		this.payBill = payBill;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (orderlist != null)
			searchDishes(s.toString().trim());
		// Pay bill: the clear icon shows while there is text to clear.
		if (payBill != null && s.length() > 0)
			payBill.showClearIcon();
		else if (payBill != null)
			payBill.hideClearIcon();
	}

	/**
	 * Old ordering screen: the dishes whose keyword, code or name holds the text typed; an empty box
	 * goes back to the current class or type.
	 */
	private void searchDishes(String text) {
		if (text.equals("")) {
			orderlist.hideDeleteButton();
			orderlist.whereClause = orderlist.classTab == orderlist.itemClassButton ? orderlist.classWhere : orderlist.defaultWhere;
		} else {
			orderlist.showDeleteButton();
			orderlist.listViewActivity.searchKey = text;
			orderlist.whereClause = " Where (cKeyWD like ?1 or cCode like ?2 or cName like ?1) ";
		}
		orderlist.loadItemList(false);
	}
}
