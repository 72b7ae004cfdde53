package com.pelribex;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelribex.db.DbHelper;

/**
 * The picture-book and screen-saver screens' view of the settings: the data database, the
 * preferences, the page-turn mode (page curl, sliding pages, or both) and the video position kept
 * between pause and resume.
 */
public class AppHelper {

	private final AppSettings settings;
	private int videoPosition;

	public AppHelper(AppSettings settings) {
		this.settings = settings;
	}

	public DbHelper getDatabase(Context context) {
		return settings.getDataDb();
	}

	public SharedPreferences getPreferences() {
		return settings.getPrefs();
	}

	public boolean isCurlMode() {
		return getPreferences().getBoolean("CurlMode", false);
	}

	public boolean isSlideMode() {
		return getPreferences().getBoolean("SlideMode", true);
	}

	public void setVideoPosition(int position) {
		videoPosition = position;
	}

	public int getVideoPosition() {
		return videoPosition;
	}
}
