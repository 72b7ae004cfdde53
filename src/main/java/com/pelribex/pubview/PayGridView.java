package com.pelribex.pubview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The grid of pay ways, as tall as all its cells so the page scrolls as a whole. */
public class PayGridView extends GridView {

	public PayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
