package com.pelribex.server;

import android.view.MotionEvent;
import android.view.View;

import com.pelribex.utils.ViewFlow;

/** A touch pauses the flow; it goes on ten seconds after the last touch. */
class ScreenSaverTouchListener implements View.OnTouchListener {

	static final int RESUME_DELAY = 10000;

	private final ScreenSaver_Picture activity;

	ScreenSaverTouchListener(ScreenSaver_Picture activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.isPaused = true;
		((ViewFlow) v).stopAutoFlow();
		activity.handler.removeMessages(1);
		activity.handler.sendEmptyMessageDelayed(1, RESUME_DELAY);
		return false;
	}
}
