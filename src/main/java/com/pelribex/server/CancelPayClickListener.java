package com.pelribex.server;

import android.view.View;

/** The back key is held by the pay-way screen, so cancel is its way out. */
class CancelPayClickListener implements View.OnClickListener {
	private final Srever_PayMobile screen;

	CancelPayClickListener(Srever_PayMobile screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		screen.handler.removeMessages(1);
		screen.finish();
	}
}
