package com.pelribex.server;

import android.media.MediaPlayer;

/** At its end the video starts again from the beginning. */
class ScreenSaverVideoStopListener implements MediaPlayer.OnCompletionListener {

	private final ScreenSaver_Video activity;

	ScreenSaverVideoStopListener(ScreenSaver_Video activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.videoView.seekTo(0);
		activity.videoView.start();
	}
}
