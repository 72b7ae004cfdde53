package com.pelribex.server;

import android.os.Handler;
import android.os.Message;

/** Message 1 of the pay-way screen: the lock request got no answer within its wait. */
class PayMobileHandler extends Handler {
	private final Srever_PayMobile screen;

	PayMobileHandler(Srever_PayMobile screen) {
		this.screen = screen;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			screen.onResponseError();
		}
	}
}
