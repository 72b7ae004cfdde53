/*
 * Starts horizontal slide animations on a view, each moving it by one full parent width over the
 * given number of milliseconds. The "out" methods move the view from its own position to one
 * parent width left or right, and the "in" methods move it from there back. fillAfter is not set,
 * so when an animation ends the view is drawn at its layout position again. The static field holds
 * only the most recently started animation.
 */
package com.pelribex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimUtil {

	private static Animation animation;

	/**
	 * 向左滑动退出屏幕方法
	 * 
	 * @param view
	 *            要做动画的View对象
	 * @param duration
	 *            动画持续时间
	 */
	public static void slideOutLeft(final View view, final int duration) {
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	public static void slideInFromLeft(final View view, final int duration) {
		// Starts at -1.0, one parent width to the left, and ends at offset 0, the view's own
		// position.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	public static void slideOutRight(final View view, final int duration) {
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}

	public static void slideInFromRight(final View view, final int duration) {
		animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
}
