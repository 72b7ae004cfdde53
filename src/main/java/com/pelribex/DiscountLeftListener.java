/*
 * Turns the Discount pager back one page on a click. The idle timer restarts first, so the
 * automatic turn waits again.
 */
package com.pelribex;

import android.view.View;

/** The previous page. */
class DiscountLeftListener implements View.OnClickListener {

	private final Discount activity;

	DiscountLeftListener(Discount activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.restartTimer();
		activity.pager.setCurrentItem(activity.pager.getCurrentItem() - 1);
	}
}
