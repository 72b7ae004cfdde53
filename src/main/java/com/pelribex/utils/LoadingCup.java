/*
 * Draws a cup outline and a fill that rises with level, redrawing every 40 ms while running and
 * shown; stop ends the loop after the current frame.
 */
package com.pelribex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A cup that fills and empties while a request is on its way. */
public class LoadingCup extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int level;
	private boolean running = true;

	public LoadingCup(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF3A9BDC);
	}

	public void stop() {
		running = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(2f, w / 20));
		canvas.drawRect(w / 4, h / 8, w * 3 / 4, h * 7 / 8, paint);
		paint.setStyle(Paint.Style.FILL);
		// The fill covers the cup's height of three quarters of the view from its bottom up; for h
		// 200 and level 50, top = 175 - 150 × 0.5 = 100.
		float top = h * 7 / 8 - (h * 3 / 4) * level / 100f;
		canvas.drawRect(w / 4, top, w * 3 / 4, h * 7 / 8, paint);
		if (running && isShown()) {
			// Steps of 2 modulo 101 go 0, 2 … 100, then 1, 3 … 99, then back to 0.
			level = (level + 2) % 101;
			postInvalidateDelayed(40);
		}
	}
}
