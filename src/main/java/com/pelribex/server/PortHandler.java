package com.pelribex.server;

import android.os.Handler;
import android.os.Message;

/** Message 0 shows the port just read from the server. */
class PortHandler extends Handler {

	private final Setting_Normal activity;

	PortHandler(Setting_Normal activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.portText.setText(activity.port);
		}
	}
}
