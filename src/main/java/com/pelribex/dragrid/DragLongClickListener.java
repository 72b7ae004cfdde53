package com.pelribex.dragrid;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Installed by OtherGridView on each press, with that press's event: a long press on a cell, while
 * dragging is enabled, lifts the cell into a floating copy and hides it in the grid.
 */
class DragLongClickListener implements AdapterView.OnItemLongClickListener
{
	private final OtherGridView grid;
	private final MotionEvent event;

	DragLongClickListener(OtherGridView grid, MotionEvent event)
	{
		this.grid = grid;
		this.event = event;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (!grid.dragEnabled || position == AdapterView.INVALID_POSITION)
			return false;
		grid.dragPosition = position;
		grid.holdPosition = position;
		grid.dropPosition = position;
		grid.dragItemView = (ViewGroup) view;
		grid.itemWidth = view.getWidth();
		grid.itemHeight = view.getHeight();
		grid.itemTotal = grid.getCount();
		grid.dragPointX = grid.downX - view.getLeft();
		grid.dragPointY = grid.downY - view.getTop();
		grid.dragOffsetX = grid.dragPointX;
		grid.dragOffsetY = grid.dragPointY;
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		if (grid.vibrator != null)
			grid.vibrator.vibrate(50L);
		grid.startDrag(bitmap, (int) event.getRawX(), (int) event.getRawY());
		((DragGridAdapter) grid.getAdapter()).setHoldPosition(position);
		OtherGridView.hideAdapterItem(grid);
		view.setVisibility(View.INVISIBLE);
		grid.isMoving = false;
		grid.requestDisallowInterceptTouchEvent(true);
		return true;
	}
}
