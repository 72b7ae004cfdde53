package com.pelribex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A one-line title that scrolls when it is too long for its place. */
public class MarqueeText extends TextView {

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	/** Lets a title too long for its place scroll. */
	public void startScroll() {
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	/** Stops the scroll; a long title ends in "…". */
	public void stopScroll() {
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
