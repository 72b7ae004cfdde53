package com.pelribex.server;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.pelribex.R;

/**
 * Locks the bill for mobile pay with the chosen pay way: the list gives way to the loading panel
 * until the answer (or message 1, when none comes in time). With no pay way chosen the list shakes.
 */
class ConfirmPayClickListener implements View.OnClickListener {
	private final Srever_PayMobile screen;

	ConfirmPayClickListener(Srever_PayMobile screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		if (screen.selectedCode.equals("")) {
			screen.listView.startAnimation(AnimationUtils.loadAnimation(screen, R.anim.shake_x));
			return;
		}
		if (screen.networkLayout.getVisibility() == View.GONE) {
			screen.slideOutLeft(screen.selectListLayout);
			screen.selectListLayout.setVisibility(View.GONE);
			screen.networkLayout.setVisibility(View.VISIBLE);
			screen.slideInRight(screen.networkLayout);
		}
		screen.errorLayout.setVisibility(View.GONE);
		screen.loadingLayout.setVisibility(View.VISIBLE);
		screen.confirmButton.setVisibility(View.GONE);
		screen.cancelButton.setVisibility(View.GONE);

		screen.serverRequest.lockTable(screen, screen.payerCode(), screen.selectedCode, screen.payType == 1 ? "1" : "0");
		screen.handler.removeMessages(1);
		screen.handler.sendEmptyMessageDelayed(1, screen.retryDelay);
	}
}
