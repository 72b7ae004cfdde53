/*
 * Draws its text at a moving x, advancing offset by speed every 16 ms and wrapping it once the
 * text has fully crossed the view, in the direction the scroll mode sets. Empty text is drawn once
 * and not animated.
 */
package com.pelribex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A line of text that runs across the view, for a tip longer than the screen is wide. */
public class ScrollText extends View {

	public enum ScrollMode { RIGHT_TO_LEFT, LEFT_TO_RIGHT }

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";
	private float speed = 1f;
	private float offset;
	private ScrollMode mode = ScrollMode.RIGHT_TO_LEFT;

	public ScrollText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(32f);
	}

	public void setText(String text) {
		// Null becomes empty text; offset restarts so the new text enters from its starting edge.
		this.text = text == null ? "" : text;
		offset = 0;
		setContentDescription(this.text);
		requestLayout();
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setScrollSpeed(float speed) {
		this.speed = speed;
	}

	public void setScrollMode(ScrollMode mode) {
		this.mode = mode;
	}

	public void setFontSize(float size) {
		paint.setTextSize(size);
		requestLayout();
	}

	public void setFontColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height fits one line of the paint's font plus padding; width takes whatever size the
		// parent offers.
		int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textWidth = paint.measureText(text);
		float width = getWidth();
		float span = width + textWidth;
		// For width 400 and text 100: right to left, offset 0 puts x at 400, just off the right
		// edge, and offset 500 would put it at -100, just off the left; left to right starts at
		// -100.
		float x = mode == ScrollMode.RIGHT_TO_LEFT ? width - offset : offset - textWidth;
		// Ascent is negative, so the baseline sits one ascent below the top padding.
		canvas.drawText(text, x, getPaddingTop() - paint.getFontMetrics().ascent, paint);
		if (textWidth > 0) {
			// Wrapping at width plus text width keeps the text looping; with zero text width the
			// loop stops until something invalidates the view.
			offset = (offset + speed) % span;
			postInvalidateDelayed(16);
		}
	}
}
