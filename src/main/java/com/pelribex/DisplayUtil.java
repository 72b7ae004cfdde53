package com.pelribex;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts sizes in dp to pixels with the density of the screen it was made for.
 */
public class DisplayUtil {

	private static float density = 1.0F;

	public DisplayUtil(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(int dip) {
		return (int) (dip * density + 0.5F);
	}

	public static int dp2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
	}

	/** The width of the screen in pixels. */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
