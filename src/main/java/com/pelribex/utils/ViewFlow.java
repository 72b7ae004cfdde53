package com.pelribex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one view of its adapter at a time, the selected one, and moves on to the next every
 * interval while the automatic flow runs; the indicator shows the selection among pageCount pages.
 */
public class ViewFlow extends FrameLayout {

	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int pageCount;
	private int selection;
	private long interval;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			setSelection(selection + 1);
			postDelayed(this, interval);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public int getSelection() {
		return selection;
	}

	public void setSelection(int position) {
		selection = position;
		removeAllViews();
		if (position < adapter.getCount()) {
			addView(adapter.getView(position, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (indicator != null && pageCount > 0) {
			indicator.setCurrent(position % pageCount, pageCount);
		}
	}

	public void startAutoFlow() {
		removeCallbacks(next);
		postDelayed(next, interval);
	}

	public void stopAutoFlow() {
		removeCallbacks(next);
	}
}
