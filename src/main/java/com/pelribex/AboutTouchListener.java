/*
 * Consumes every touch on its view by returning true, so nothing beneath receives it, and closes
 * the activity when the finger lifts.
 */
package com.pelribex;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/** A tap anywhere on the about page closes it. */
public class AboutTouchListener implements View.OnTouchListener {

	private final Activity activity;

	public AboutTouchListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.finish();
		}
		return true;
	}
}
