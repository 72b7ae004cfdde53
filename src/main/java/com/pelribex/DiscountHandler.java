package com.pelribex;

import android.os.Handler;
import android.os.Message;

/** Message 1 restarts the idle count before the automatic page turn; message 2 turns a page. */
class DiscountHandler extends Handler {

	private final Discount activity;

	DiscountHandler(Discount activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.idleSeconds = 0;
			break;
		case 2:
			if (activity.pageCount > 0) {
				activity.pager.setCurrentItem((activity.pager.getCurrentItem() + 1) % activity.pageCount);
				activity.bookView.setCurrentIndex((activity.bookView.getCurrentIndex() + 1) % activity.pageCount);
			}
			activity.startTurnThread();
			break;
		}
	}
}
