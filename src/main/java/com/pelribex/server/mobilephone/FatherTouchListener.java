package com.pelribex.server.mobilephone;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the old ordering screen's background hides the system keyboard. */
final class FatherTouchListener implements View.OnTouchListener {
	private final Mob_Add_Orderlist orderlist;

	FatherTouchListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		orderlist.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return false;
	}
}
