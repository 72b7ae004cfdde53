package com.pelribex.utils;

import android.content.Context;
import android.widget.GridView;

/** A grid that is as tall as all its rows, for use inside a scroll view. */
public class AutoGridView extends GridView {

	public AutoGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
