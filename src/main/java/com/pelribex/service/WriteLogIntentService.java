package com.pelribex.service;

import android.app.IntentService;
import android.content.Intent;

import com.pelribex.utils.LogWriter;

/** Appends the extra "msg" to today's log file, off the main thread. */
public class WriteLogIntentService extends IntentService {

	public WriteLogIntentService() {
		super("WriteLogIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getStringExtra("msg") == null) return;
		try {
			LogWriter.write(intent.getStringExtra("msg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
