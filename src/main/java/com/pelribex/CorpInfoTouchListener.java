package com.pelribex;

import android.view.MotionEvent;
import android.view.View;

/** Touches on the pages hold the automatic turn; lifting the finger starts the idle count again. */
class CorpInfoTouchListener implements View.OnTouchListener {

	private final CorpInfo activity;

	CorpInfoTouchListener(CorpInfo activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			activity.restartTimer();
			break;
		case MotionEvent.ACTION_UP:
			activity.startTurnThread();
			break;
		}
		return false;
	}
}
