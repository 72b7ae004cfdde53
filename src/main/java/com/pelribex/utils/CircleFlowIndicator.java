/*
 * Draws one dot per page in a single row, white for the current index and grey for the others, and
 * sizes itself to fit them. Each dot's radius is 4 dp, and each dot sits in a slot four radii
 * wide. count starts at 0, so nothing is drawn until setCurrent gives the page count.
 */
package com.pelribex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, one per page, the current page's filled white, the others grey. */
public class CircleFlowIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int current;
	private int count;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Example: at a density of 2.0 the radius is 8 pixels, each slot is 32 pixels, and five
		// pages need 160 pixels plus padding.
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setCurrent(int current, int count) {
		this.current = current;
		this.count = count;
		// A new count changes the measured width, so a layout pass is requested as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	public int getCurrent() {
		return current;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) (count * radius * 4) + getPaddingLeft() + getPaddingRight(),
				(int) (radius * 2) + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xFFFFFFFF : 0xFF808080);
			// Dot i is centred 4i+2 radii from the left padding, in the middle of its slot.
			canvas.drawCircle(getPaddingLeft() + radius * (4 * i + 2), getPaddingTop() + radius, radius, paint);
		}
	}
}
