/*
 * Gives the Discount pager activity.pageCount pages. The activity's createPageView builds each
 * one, which is added to the container and removed when the pager drops it.
 */
package com.pelribex;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** The sliding pages: the TMK_Page pictures. */
class DiscountPageAdapter extends PagerAdapter {

	private final Discount activity;

	DiscountPageAdapter(Discount activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = activity.createPageView(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view is itself the key object that instantiateItem returns, so identity decides
		// the match.
		return view == object;
	}
}
