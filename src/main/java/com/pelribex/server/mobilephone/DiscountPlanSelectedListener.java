/*
 * Spinner listener of the pay screen that puts the chosen discount plan on the shared pay order
 * and applies it. With no plan chosen, it resets every dish's plan prices and rate and lets the
 * screen recompute.
 */
package com.pelribex.server.mobilephone;

import android.view.View;
import android.widget.AdapterView;

import com.pelribex.model.PayOrder;

class DiscountPlanSelectedListener implements AdapterView.OnItemSelectedListener {

	private final Mob_Pay_Bill activity;

	DiscountPlanSelectedListener(Mob_Pay_Bill activity) {
		this.activity = activity;
	}

	/** Entry 0 is no plan: every dish goes back to its own price. Entry k + 1 is plan k. */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		PayOrder payOrder = Mob_Pay_Bill.payOrder;
		// Clearing first keeps at most one plan on the order, whichever entry is picked.
		payOrder.getDiscountPlans().clear();
		if (position > 0) {
			payOrder.getDiscountPlans().add(activity.discountPlans.get(position - 1));
			Mob_Pay_Bill.applyDiscountPlan(activity);
			return;
		}
		for (PayOrder.OrderItem item : payOrder.getOrderDetails().get(0).items) {
			item.planPrice = item.price;
			item.planAddPrice = item.addPrice;
			item.planRate = "1";
		}
		activity.recalcItemPrices();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
