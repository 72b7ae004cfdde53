package com.pelribex.utils;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelribex.R;

/**
 * The picture book's page dots at the bottom of the page frame (relPage), the current page's dot
 * white, the others grey; drawn on creation for the book's pages as they then stand.
 */
public class PageHelper {

	private final LinearLayout dots;

	public PageHelper(Activity activity) {
		dots = new LinearLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout) activity.findViewById(R.id.relPage)).addView(dots, params);

		CurlView book = (CurlView) activity.findViewById(R.id.pagerBook);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerMenu);
		if (book.getVisibility() == View.VISIBLE && book.getPageCount() > 0) {
			showPage(book.getCurrentIndex(), book.getPageCount());
		} else if (pager.getAdapter() != null) {
			showPage(pager.getCurrentItem(), pager.getAdapter().getCount());
		}
	}

	public void showPage(int index, int count) {
		dots.removeAllViews();
		int size = (int) (10 * dots.getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(dots.getContext());
			dot.setBackgroundColor(i == index ? 0xFFFFFFFF : 0xFF808080);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, size, size / 2, size);
			dots.addView(dot, params);
		}
	}
}
