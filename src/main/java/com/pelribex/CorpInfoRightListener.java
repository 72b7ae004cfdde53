/*
 * Restarts the idle timer, then moves forward one page; past the last page ViewPager clamps the
 * index to count minus one.
 */
package com.pelribex;

import android.view.View;

/** The next page. */
class CorpInfoRightListener implements View.OnClickListener {

	private final CorpInfo activity;

	CorpInfoRightListener(CorpInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.restartTimer();
		activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
	}
}
