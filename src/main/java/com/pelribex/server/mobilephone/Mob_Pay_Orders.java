package com.pelribex.server.mobilephone;

import android.os.Bundle;

/**
 * Amount entry for the "orders" pay ways (types 11 and 12): the amount entry of {@link Mob_Pay_Cash},
 * which refuses more than is due for a non-cash way. Its result also carries the sub pay way and
 * remark the settle screen records; this entry has no sub pay way or remark to choose, so they are
 * empty.
 */
public class Mob_Pay_Orders extends Mob_Pay_Cash {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("SubPayWayID", "").putExtra("SubPayWayName", "").putExtra("Remark", "");
		super.onCreate(savedInstanceState);
	}
}
