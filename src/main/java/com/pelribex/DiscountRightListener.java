/*
 * Turns the Discount pager forward one page on a click. The idle timer restarts first, so the
 * automatic turn waits again.
 */
package com.pelribex;

import android.view.View;

/** The next page. */
class DiscountRightListener implements View.OnClickListener {

	private final Discount activity;

	DiscountRightListener(Discount activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.restartTimer();
		activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
	}
}
