package com.pelribex.dragrid;

import android.view.animation.Animation;

/**
 * Follows the slide of the cells between the dragged cell and the hovered one. When the slide of
 * the drop cell ends, the adapter moves the dragged item there and the held place follows it.
 */
class DragAnimationListener implements Animation.AnimationListener
{
	private final OtherGridView grid;

	DragAnimationListener(OtherGridView grid)
	{
		this.grid = grid;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		grid.isMoving = true;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (animation.toString().equals(grid.lastAnimation)) {
			((DragGridAdapter) grid.getAdapter()).exchange(grid.holdPosition, grid.dropPosition);
			grid.dragPosition = grid.dropPosition;
			grid.holdPosition = grid.dropPosition;
			grid.isMoving = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
