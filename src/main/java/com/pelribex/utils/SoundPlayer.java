package com.pelribex.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import com.pelribex.R;

/** The alert sound played when a new reservation or bill arrives. */
public class SoundPlayer {

	public static int alertSound;
	public SoundPool soundPool;

	@SuppressWarnings("deprecation")
	public SoundPlayer(Activity activity) {
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		alertSound = soundPool.load(activity, R.raw.beep, 1);
	}
}
