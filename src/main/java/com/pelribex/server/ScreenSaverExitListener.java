/*
 * Click handler that ends the picture screen saver by finishing its activity.
 */
package com.pelribex.server;

import android.view.View;

class ScreenSaverExitListener implements View.OnClickListener {

	private final ScreenSaver_Picture activity;

	ScreenSaverExitListener(ScreenSaver_Picture activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
