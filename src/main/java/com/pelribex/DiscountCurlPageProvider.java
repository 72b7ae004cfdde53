/*
 * Supplies the curl book's pages from the Discount screen's count and page factory, first moving
 * the page dots to the requested index when a loader exists.
 */
package com.pelribex;

import android.view.View;

import com.pelribex.utils.CurlView;

/** The book's pages: the TMK_Page pictures. */
class DiscountCurlPageProvider implements CurlView.PageProvider {

	private final Discount activity;

	DiscountCurlPageProvider(Discount activity) {
		this.activity = activity;
	}

	@Override
	public int getPageCount() {
		return activity.pageCount;
	}

	@Override
	public View getPageView(int index) {
		if (activity.pageLoader != null) {
			activity.pageLoader.showPage(index, activity.pageCount);
		}
		return activity.createPageView(index);
	}
}
