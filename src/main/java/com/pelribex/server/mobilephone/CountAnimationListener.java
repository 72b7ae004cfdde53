package com.pelribex.server.mobilephone;

import android.view.animation.Animation;

/** When the count button's pulse ends, the button returns to its size. */
final class CountAnimationListener implements Animation.AnimationListener {
	private final Mob_Add_Orderlist orderlist;

	CountAnimationListener(Mob_Add_Orderlist orderlist) {
		this.orderlist = orderlist;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		orderlist.countButton.clearAnimation();
	}
}
