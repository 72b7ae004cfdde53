/*
 * Parses both strings as BigDecimal, so text that is not a number throws before anything shows. It
 * then runs a one-second animator from 0 to 1 and on each frame shows the start plus that fraction
 * of the distance, after prefixString.
 */
package com.pelribex.pubview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 数字从起始值滚动到结束值的文本
 */
public class NumberAnimTextView extends TextView {
	private String prefixString = "";

	public NumberAnimTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPrefixString(String prefixString) {
		this.prefixString = prefixString;
	}

	public void startNumberAnim(String numberStart, String numberEnd) {
		final BigDecimal start = new BigDecimal(numberStart.trim());
		final BigDecimal end = new BigDecimal(numberEnd.trim());
		// Every frame is rounded half-up to the end value's scale: from "0" to "12.50", fraction
		// 0.5 shows 6.25, while the first text, before any frame, shows the start at its own scale
		// as "0".
		final int scale = end.scale();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				BigDecimal fraction = new BigDecimal(String.valueOf(animation.getAnimatedValue()));
				BigDecimal value = start.add(end.subtract(start).multiply(fraction));
				setText(prefixString + value.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
			}
		});
		setText(prefixString + start.toPlainString());
		animator.start();
	}
}
