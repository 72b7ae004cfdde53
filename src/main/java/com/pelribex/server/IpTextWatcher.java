package com.pelribex.server;

import android.text.Editable;
import android.text.TextWatcher;

/** Each change of the IP field reads the port from that address, off the screen's thread. */
class IpTextWatcher implements TextWatcher {

	private final Setting_Normal activity;

	IpTextWatcher(Setting_Normal activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		new Thread() {
			@Override
			public void run() {
				activity.fetchPortFromServer();
			}
		}.start();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
