package com.pelribex.dragrid;

/**
 * The adapter side of a drag grid: hides the held cell while its floating copy is dragged, and
 * moves an item from one place to another when the cells have slid over.
 */
public interface DragGridAdapter {

	void setItemShown(boolean shown);

	void setHoldPosition(int position);

	void notifyDataSetChanged();

	void exchange(int dragPosition, int dropPosition);
}
