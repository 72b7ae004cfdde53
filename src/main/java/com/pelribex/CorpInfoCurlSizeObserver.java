package com.pelribex;

import com.pelribex.utils.CurlView;

/** Lays the current page out again at the book's new size. */
class CorpInfoCurlSizeObserver implements CurlView.SizeChangedObserver {

	private final CorpInfo activity;

	CorpInfoCurlSizeObserver(CorpInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onSizeChanged(int width, int height) {
		activity.bookView.initPages();
	}
}
