/*
 * Timer tasks run on the timer's own thread, so the toast is cancelled by posting to the
 * activity's UI thread.
 */
package com.pelribex;

import android.widget.Toast;

import java.util.TimerTask;

/** Hides the opening hint on the screen's thread. */
class CorpInfoToastHideTask extends TimerTask {

	private final CorpInfo activity;
	private final Toast toast;

	CorpInfoToastHideTask(CorpInfo activity, Toast toast) {
		this.activity = activity;
		this.toast = toast;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		});
	}
}
