/*
 * The adapter must implement HeaderAdapter, or setAdapter fails with a ClassCastException. The
 * view registers itself as its own scroll listener, forwards scroll events to any listener set
 * from outside, and then reports a change of the section under the first visible row. dispatchDraw
 * draws the list first, then builds or reuses the header view for that section, measures it to the
 * list width and paints it at the top.
 */
package com.pelribex.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a sectioned adapter: the header of the section at the top stays drawn over the
 * list while its rows scroll, and a listener hears when the top section changes.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	public interface HeaderAdapter {
		int getSection(int position);

		boolean isSectionHeader(int position);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);

		int getSectionViewType(int section);
	}

	public interface SectionChangedListener {
		void onSectionChanged(int section);
	}

	private HeaderAdapter headerAdapter;
	private OnScrollListener scrollListener;
	private SectionChangedListener mSectionChangedListener;
	private View pinnedHeader;
	/**
	 * -1 means no header has been built yet, so the first draw always builds one.
	 */
	private int pinnedSection = -1;
	/**
	 * Starts at 0, so a first scroll that stays in section 0 raises no change event; only a
	 * different section does.
	 */
	private int currentSection = 0;

	public PinnedHeaderListView(Context context) {
		super(context);
		// The super setter is called directly, because the overridden setOnScrollListener only
		// stores an outside listener.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerAdapter = (HeaderAdapter) adapter;
		pinnedHeader = null;
		pinnedSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Only stored, not registered: this view stays the real listener and passes each event on.
		scrollListener = listener;
	}

	public void setmSectionChangedListener(SectionChangedListener listener) {
		mSectionChangedListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (headerAdapter == null || totalItemCount == 0) {
			return;
		}
		int section = headerAdapter.getSection(firstVisibleItem);
		if (section != currentSection) {
			currentSection = section;
			if (mSectionChangedListener != null) {
				mSectionChangedListener.onSectionChanged(section);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerAdapter == null || getAdapter() == null || getAdapter().getCount() == 0 || getWidth() == 0) {
			return;
		}
		int section = headerAdapter.getSection(getFirstVisiblePosition());
		// A new header view is asked for only when the section changes; the old view is handed
		// back for reuse only when both sections have the same view type.
		if (section != pinnedSection || pinnedHeader == null) {
			View convertView = pinnedHeader != null
					&& headerAdapter.getSectionViewType(section) == headerAdapter.getSectionViewType(pinnedSection)
					? pinnedHeader : null;
			pinnedHeader = headerAdapter.getSectionHeaderView(section, convertView, this);
			pinnedSection = section;
			if (pinnedHeader.getLayoutParams() == null) {
				pinnedHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Exact list width and unbounded height let the header take its natural height, which
			// is used both for drawing and for the push-up offset.
			pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
		}
		// The next section's header pushes the pinned one up as it arrives.
		int offset = 0;
		View next = getChildAt(1);
		// Child 1 is the row at the first visible position plus one, so the push starts only when
		// that row is a section header.
		if (next != null && headerAdapter.isSectionHeader(getFirstVisiblePosition() + 1)
				&& next.getTop() < pinnedHeader.getMeasuredHeight()) {
			// Example: a header 40 px tall and the next header's top at 25 px give an offset of
			// -15, so the pinned header draws 15 px higher and ends where the next one begins.
			offset = next.getTop() - pinnedHeader.getMeasuredHeight();
		}
		canvas.save();
		canvas.translate(0, offset);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}
}
