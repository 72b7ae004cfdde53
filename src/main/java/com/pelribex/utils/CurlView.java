package com.pelribex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The picture book's page-turning view: shows one page of its {@link PageProvider} at a time; a
 * tap on the right half turns to the next page, on the left half to the previous one. The pages
 * turn without the curl animation.
 */
public class CurlView extends FrameLayout {

	public interface PageProvider {
		int getPageCount();

		View getPageView(int index);
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	private PageProvider pageProvider;
	private SizeChangedObserver sizeChangedObserver;
	private int currentIndex;

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageProvider(PageProvider pageProvider) {
		this.pageProvider = pageProvider;
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		this.sizeChangedObserver = observer;
	}

	/** An index past the last page shows the last page. */
	public void setCurrentIndex(int index) {
		currentIndex = index;
		if (pageProvider != null) {
			initPages();
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getPageCount() {
		return pageProvider == null ? 0 : pageProvider.getPageCount();
	}

	/** Shows the current page. */
	public void initPages() {
		int count = pageProvider.getPageCount();
		currentIndex = Math.max(0, Math.min(currentIndex, count - 1));
		removeAllViews();
		if (count > 0) {
			addView(pageProvider.getPageView(currentIndex), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedObserver != null) {
			sizeChangedObserver.onSizeChanged(w, h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && pageProvider != null) {
			setCurrentIndex(currentIndex + (event.getX() > getWidth() / 2 ? 1 : -1));
		}
		return pageProvider != null;
	}
}
