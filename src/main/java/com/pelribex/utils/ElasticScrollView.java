package com.pelribex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A scroll view that can be pulled past its ends: pulled down at the top it asks its
 * {@link PullListener} to refresh, pulled up at the bottom to load more. The pull follows the
 * finger divided by the factor, up to the max elastic share of the view's height.
 */
public class ElasticScrollView extends ScrollView {

	public interface PullListener {
		boolean onRefresh();

		boolean onLoadMore();
	}

	public PullListener pullListener;

	private final LinearLayout inner;
	private final TextView header;
	private final TextView footer;
	private int factor = 1;
	private float maxElastic = 0.1f;
	private float downY = -1;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.VERTICAL);
		header = indicator(context, "正在刷新…");
		footer = indicator(context, "正在加载…");
		inner.addView(header);
		inner.addView(footer);
		addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView indicator(Context context, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(android.view.Gravity.CENTER);
		view.setPadding(0, 16, 0, 16);
		view.setVisibility(View.GONE);
		return view;
	}

	public void setFactor(int factor) {
		this.factor = factor;
	}

	public void setMaxElastic(float maxElastic) {
		this.maxElastic = maxElastic;
	}

	/** Puts the view that scrolls between the refresh and the load-more indicators. */
	public void setScrollOverable(View content) {
		inner.addView(content, 1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void startRefresh() {
		header.setVisibility(View.VISIBLE);
	}

	public void startLoadMore() {
		footer.setVisibility(View.VISIBLE);
	}

	public void stopRefresh() {
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	/** A pull down at the top is taken from the child it starts on (a table cell); a tap stays the child's. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY >= 0
				&& ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && pull(ev.getY() - downY) > 0) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY < 0) {
					downY = ev.getY();
				}
				inner.setTranslationY(pull(ev.getY() - downY));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float pulled = downY < 0 ? 0 : pull(ev.getY() - downY);
				downY = -1;
				inner.setTranslationY(0);
				float limit = getHeight() * maxElastic / 2;
				if (pullListener != null && limit > 0) {
					if (pulled >= limit) {
						pullListener.onRefresh();
					} else if (pulled <= -limit) {
						pullListener.onLoadMore();
					}
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/** The elastic shift for a finger move of dy, only past the end the view is at. */
	private float pull(float dy) {
		float max = getHeight() * maxElastic;
		float shift = dy / factor;
		boolean atTop = getScrollY() <= 0;
		boolean atBottom = getScrollY() + getHeight() >= inner.getHeight();
		if (shift > 0 && atTop) {
			return Math.min(shift, max);
		}
		if (shift < 0 && atBottom) {
			return Math.max(shift, -max);
		}
		return 0;
	}
}
