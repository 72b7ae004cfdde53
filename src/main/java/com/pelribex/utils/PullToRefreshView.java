/*
 * Watches moves headed for its first child, which must be an AdapterView, and on a vertical pull
 * beyond the touch slop at the matching end of the list calls one listener and takes the gesture.
 * The refreshing flag allows one call until a complete method clears it, and both complete methods
 * do the same.
 */
package com.pelribex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * A layout around one list: pulling down while the list shows its first row asks the header
 * listener to reload, pulling up while it shows its last row asks the footer listener for more.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * True from a listener call until either complete method runs; while set, no move is
	 * intercepted.
	 */
	private boolean refreshing;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			// Measured from the last ACTION_DOWN: with slop 16, a down at y 100 and a move to y
			// 130 give 30, a pull down.
			float pulled = event.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			AdapterView<?> list = (AdapterView<?>) getChildAt(0);
			if (pulled > slop && headerListener != null && list.getFirstVisiblePosition() == 0) {
				refreshing = true;
				headerListener.onHeaderRefresh(this);
				// Returning true takes the rest of the gesture from the list; false leaves every
				// touch to it.
				return true;
			}
			// Also true when the whole list fits, since its last row is then visible.
			if (pulled < -slop && footerListener != null && list.getLastVisiblePosition() >= list.getCount() - 1) {
				refreshing = true;
				footerListener.onFooterRefresh(this);
				return true;
			}
		}
		return false;
	}
}
