package com.pelribex;

import com.pelribex.utils.CurlView;

/** Lays the current page out again at the book's new size. */
class DiscountCurlSizeObserver implements CurlView.SizeChangedObserver {

	private final Discount activity;

	DiscountCurlSizeObserver(Discount activity) {
		this.activity = activity;
	}

	@Override
	public void onSizeChanged(int width, int height) {
		activity.bookView.initPages();
	}
}
