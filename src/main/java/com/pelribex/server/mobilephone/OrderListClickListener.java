package com.pelribex.server.mobilephone;

import android.content.Intent;
import android.view.View;

import com.pelribex.R;

/** 已点菜单: opens the ordered dishes; their answer (request code 0) reloads the list and the count. */
final class OrderListClickListener implements View.OnClickListener {
	private final Mob_Add_Orderlist orderlist;

	OrderListClickListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(orderlist, Mob_My_OrderList.class);
		intent.putExtra("iType", orderlist.type);
		orderlist.startActivityForResult(intent, 0);
		orderlist.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
