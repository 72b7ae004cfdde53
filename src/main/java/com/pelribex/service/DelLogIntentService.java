/*
 * Deletes each file in the log directory that was last modified more than seven days ago. The work
 * runs on the service's worker thread, once per start intent.
 */
package com.pelribex.service;

import android.app.IntentService;
import android.content.Intent;

import com.pelribex.utils.LogWriter;

import java.io.File;

/** Deletes log files older than a week; SuperMain starts it at every launch. */
public class DelLogIntentService extends IntentService {

	private static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

	public DelLogIntentService() {
		super("DelLogIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File[] files = new File(LogWriter.LOG_DIR).listFiles();
		// listFiles returns null when the directory is missing or cannot be read; there is then
		// nothing to delete.
		if (files == null) return;
		long oldest = System.currentTimeMillis() - KEEP_MILLIS;
		for (File file : files) {
			if (file.lastModified() < oldest) file.delete();
		}
	}
}
