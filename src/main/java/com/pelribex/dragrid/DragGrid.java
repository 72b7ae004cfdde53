package com.pelribex.dragrid;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tile grid of the service screen: in edit mode a long press drags a tile to another place.
 */
public class DragGrid extends OtherGridView
{
	public DragGrid(Context context)
	{
		super(context);
	}

	public DragGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setEditMode(boolean editMode)
	{
		setDragEnabled(editMode);
	}
}
