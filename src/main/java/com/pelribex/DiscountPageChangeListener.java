/*
 * Records the selected page in the activity's lastPosition. If a pageLoader exists, it is told to
 * show that page out of pageCount. Scroll events are ignored.
 */
package com.pelribex;

import android.support.v4.view.ViewPager;

/** Keeps the page dots on the page shown. */
class DiscountPageChangeListener implements ViewPager.OnPageChangeListener {

	private final Discount activity;

	DiscountPageChangeListener(Discount activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.lastPosition = position;
		// pageLoader may not exist yet; the position is recorded either way.
		if (activity.pageLoader != null) {
			activity.pageLoader.showPage(position, activity.pageCount);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
