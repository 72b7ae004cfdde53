package com.pelribex.utils;

import android.view.animation.Interpolator;

/** The slide of a {@link Panel}: fast at first, easing into its end. */
public class PanelInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float t) {
		return 1.0F - (1.0F - t) * (1.0F - t);
	}
}
