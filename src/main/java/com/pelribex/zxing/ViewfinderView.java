/*
 * Draws the scanning overlay. Each redraw reads the framing rectangle from the CameraManager
 * singleton, shades the four bands around it with translucent black, then outlines the rectangle
 * in green. drawViewfinder only invalidates the view, so the drawing happens on the next frame.
 */
package com.pelribex.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** Dims the preview outside the framing square and outlines the square. */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.getInstance();
		// Until a CameraManager instance exists, the view draws nothing, not even the shading.
		if (manager == null) return;
		Rect frame = manager.getFramingRect();
		int width = getWidth(), height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// The four bands tile the view without overlap: the top and bottom bands span the full
		// width, while the left and right bands run only between frame.top and frame.bottom.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(0xFF00C853);
		canvas.drawRect(frame, paint);
	}
}
