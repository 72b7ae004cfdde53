package com.pelribex.server;

import android.os.Handler;
import android.os.Message;

/** Message 1, sent when the screen opens, starts the video. */
class ScreenSaverVideoHandler extends Handler {

	private final ScreenSaver_Video activity;

	ScreenSaverVideoHandler(ScreenSaver_Video activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && !activity.videoView.isPlaying()) {
			activity.videoView.start();
		}
	}
}
