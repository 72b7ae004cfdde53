/*
 * Cancels the given toast when the timer fires. Timer runs tasks on its own thread, so the cancel
 * is posted to the activity's UI thread.
 */
package com.pelribex;

import android.widget.Toast;

import java.util.TimerTask;

/** Hides the opening hint on the screen's thread. */
class DiscountToastHideTask extends TimerTask {

	private final Discount activity;
	private final Toast toast;

	DiscountToastHideTask(Discount activity, Toast toast) {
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
