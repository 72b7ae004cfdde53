package com.pelribex.server;

import android.media.MediaPlayer;

/** Plays the video as soon as it is ready. */
class ScreenSaverVideoPlayListener implements MediaPlayer.OnPreparedListener {

	private final ScreenSaver_Video activity;

	ScreenSaverVideoPlayListener(ScreenSaver_Video activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.videoView.start();
	}
}
