package com.pelribex.server;

import android.os.Handler;
import android.os.Message;

/** Message 1 lets the pictures flow again after a touch paused them. */
class ScreenSaverPictureHandler extends Handler {

	private final ScreenSaver_Picture activity;

	ScreenSaverPictureHandler(ScreenSaver_Picture activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && activity.isPaused) {
			activity.isPaused = false;
			((com.pelribex.utils.ViewFlow) activity.findViewById(com.pelribex.R.id.viewflow)).startAutoFlow();
		}
	}
}
