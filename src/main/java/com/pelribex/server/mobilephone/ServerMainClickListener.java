package com.pelribex.server.mobilephone;

import android.view.View;

import com.pelribex.R;

/** Back from the old ordering screen to the screen that opened it (table board or service menu). */
final class ServerMainClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	ServerMainClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		orderlist.finish();
		orderlist.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
