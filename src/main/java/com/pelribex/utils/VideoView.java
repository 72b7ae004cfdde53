/*
 * Gives the platform VideoView's calls the names the screen saver uses; each method hands straight
 * to the inherited one.
 */
package com.pelribex.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/** The screen saver's video player. */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoFile(String path) {
		setVideoPath(path);
	}

	public void setPlayListener(MediaPlayer.OnPreparedListener listener) {
		setOnPreparedListener(listener);
	}

	public void setStopListener(MediaPlayer.OnCompletionListener listener) {
		setOnCompletionListener(listener);
	}

	/**
	 * stopPlayback releases the player, so a path must be set again before playing once more.
	 */
	public void stopVideo() {
		stopPlayback();
	}
}
