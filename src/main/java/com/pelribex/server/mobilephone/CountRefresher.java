package com.pelribex.server.mobilephone;

/** Shows on the old ordering screen's count button how many dishes the current table has ordered. */
final class CountRefresher {
	private final Mob_Add_Orderlist orderlist;

	CountRefresher(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	void refresh() {
		double qty = new PosOrderStore(orderlist).totalQty;
		orderlist.countButton.setText(qty == Math.floor(qty) ? String.valueOf((long) qty) : String.valueOf(qty));
	}
}
