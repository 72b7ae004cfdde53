/*
 * Restarts the idle timer, then moves back one page; on the first page ViewPager clamps the index
 * to 0.
 */
package com.pelribex;

import android.view.View;

/** The previous page. */
class CorpInfoLeftListener implements View.OnClickListener {

	private final CorpInfo activity;

	CorpInfoLeftListener(CorpInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.restartTimer();
		activity.pager.setCurrentItem(activity.pager.getCurrentItem() - 1);
	}
}
