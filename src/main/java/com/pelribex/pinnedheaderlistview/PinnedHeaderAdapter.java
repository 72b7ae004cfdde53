/*
 * Flattens sectioned data into the single position sequence a ListView expects, where each section
 * gives one header row followed by its items. Subclasses supply counts, views, ids and data
 * through the abstract methods. The final overrides map each flat position back to a section and
 * an index within it. Counts and mappings are cached lazily and reset only by notifyDataSetChanged
 * or notifyDataSetInvalidated, so one of these must be called whenever section or item counts
 * change.
 */
package com.pelribex.pinnedheaderlistview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class PinnedHeaderAdapter extends BaseAdapter implements
		PinnedHeaderListView.HeaderAdapter {

	/**
	 * position is the index within the section, and it is -1 when getItem is called for a header
	 * row.
	 */
	public abstract Object getItemData(int section, int position);

	@Override
	public abstract View getSectionHeaderView(int section, View convertView,
			ViewGroup parent);

	public abstract int computeItemCount(int section);

	public abstract int computeSectionCount();

	/**
	 * These caches are keyed by flat position (for the section and in-section index) and by
	 * section (for the item count).
	 */
	private SparseArray<Integer> positionToSection = new SparseArray<Integer>();
	private SparseArray<Integer> positionToItem = new SparseArray<Integer>();
	private SparseArray<Integer> sectionSizeCache = new SparseArray<Integer>();
	/**
	 * -1 means the value is not yet computed.
	 */
	private int cachedCount = -1;
	private int cachedSectionCount = -1;


	/**
	 * Clearing the caches before calling super makes the list's follow-up calls recompute from the
	 * new data.
	 */
	@Override
	public void notifyDataSetChanged() {
		positionToSection.clear();
		positionToItem.clear();
		sectionSizeCache.clear();
		cachedCount = -1;
		cachedSectionCount = -1;
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		positionToSection.clear();
		positionToItem.clear();
		sectionSizeCache.clear();
		cachedCount = -1;
		cachedSectionCount = -1;
		super.notifyDataSetInvalidated();
	}

	/**
	 * Each section adds its items plus one header row, so sections of 2 and 3 items give 3 + 4 =
	 * 7.
	 */
	@Override
	public final int getCount() {
		if (cachedCount >= 0) {
			return cachedCount;
		}
		int result = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			result += getItemCountInSection(i) + 1; // Add +1 for section
													// header
		}
		cachedCount = result;
		return result;
	}

	@Override
	public final Object getItem(int position) {
		return getItemData(getSection(position),
				getPositionInSection(position));
	}

	@Override
	public final long getItemId(int position) {
		// For a header row, this passes -1 as the position.
		return getItemIdAt(getSection(position),
				getPositionInSection(position));

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return isSectionHeader(position) ? getSectionHeaderView(
				getSection(position), convertView, parent)
				: getItemView(getSection(position),
						getPositionInSection(position), convertView, parent);
	}

	/**
	 * Header types are numbered after all item types. With the defaults, items are type 0 and
	 * headers are type 1, which fits getViewTypeCount of 2.
	 */
	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? getItemViewTypeCount()
				+ getSectionViewType(getSection(position))
				: getItemType(getSection(position),
						getPositionInSection(position));
	}

	private static int sectionViewType = 0;

	public int getHeaderViewTypeCount() {
		return 1;
	}

	@Override
	public int getSectionViewType(int section) {
		return sectionViewType;
	}

	@Override
	public final int getViewTypeCount() {
		return getHeaderViewTypeCount() + getItemViewTypeCount();
	}

	public int getItemViewTypeCount() {
		return 1;
	}

	private static int itemViewType = 0;

	public int getItemType(int section, int position) {
		return itemViewType;
	}


	public abstract View getItemView(int section, int position,
			View convertView, ViewGroup parent);

	public abstract long getItemIdAt(int section, int position);

	/**
	 * For the current data, get the corresponding section index for the
	 * position
	 * 
	 * @return the index of the section for the position
	 */
	@Override
	public final int getSection(int position) {
		// Each section spans its item count plus one. With sizes 2 and 3, positions 0–2 map to
		// section 0 and 3–6 to section 1. Positions past the end return 0 and are not cached.
		Integer cached = positionToSection.get(position);
		if (cached == null) {
			int offset = 0;
			for (int i = 0; i < getSectionCount(); i++) {
				if (position >= offset
						&& position < offset + getItemCountInSection(i) + 1) {
					positionToSection.put(position, i);
					return i;
				}
				offset += getItemCountInSection(i) + 1;
			}
			return 0;
		} else {
			return cached;
		}
	}

	/**
	 * position relative to the section (-1 if section header, index from 0
	 * otherwise)
	 * 
	 * @return relative position in section
	 */
	public int getPositionInSection(int position) {
		Integer cached = positionToItem.get(position);
		if (cached == null) {
			int offset = 0;
			for (int i = 0; i < getSectionCount(); i++) {
				if (position >= offset
						&& position < offset + getItemCountInSection(i) + 1) {
					// The header sits at offset, so it yields -1 and the first item yields 0. With
					// sizes 2 and 3, position 3 gives -1 and position 5 gives 1. Out-of-range
					// positions return 0.
					cached = position - offset - 1;
					positionToItem.put(position, cached);
					return cached;
				}
				offset += getItemCountInSection(i) + 1;
			}
			return 0;
		}
		return cached;
	}

	/**
	 * Whether the position holds a section header.
	 * 
	 * @return true if the view is a header view, else false
	 */
	@Override
	public final boolean isSectionHeader(int position) {
		// This result is not cached, and the scan stops once position is passed. With sizes 2 and
		// 3, only positions 0 and 3 are headers.
		int offset = 0;
		boolean isSection = false;
		for (int i = 0; i < getSectionCount(); i++) {
			if (position == offset) {
				isSection = true;
				break;
			}
			if (position < offset) {
				break;
			}
			offset += getItemCountInSection(i) + 1;
		}
		return isSection;
	}

	private int getItemCountInSection(int section) {
		Integer cached = sectionSizeCache.get(section);
		if (cached != null) {
			return cached;
		} else {
			// computeItemCount runs once per section until the caches are cleared.
			int size = computeItemCount(section);
			sectionSizeCache.put(section, size);
			return size;
		}
	}

	private int getSectionCount() {
		if (cachedSectionCount >= 0) {
			return cachedSectionCount;
		}
		cachedSectionCount = computeSectionCount();
		return cachedSectionCount;
	}

}
