package com.pelribex.server;

import android.content.DialogInterface;

/** The server refused the lock for good (PointState 0): its message closes the pay-way screen. */
class DialogClickListener implements DialogInterface.OnClickListener {
	private final Srever_PayMobile screen;

	DialogClickListener(Srever_PayMobile screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		screen.finish();
	}
}
