/*
 * A click on the attached view finishes the Discount activity, closing the screen.
 */
package com.pelribex;

import android.view.View;

class DiscountExitListener implements View.OnClickListener {

	private final Discount activity;

	DiscountExitListener(Discount activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
