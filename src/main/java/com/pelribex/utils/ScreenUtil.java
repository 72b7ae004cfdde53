/*
 * Caches the display's density and its short and long sides in static fields when init is called.
 * It converts between dp and px using the cached scale. init must run first, because before it the
 * scale is 0 and dpToPx returns 0.
 */
package com.pelribex.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	private static DisplayMetrics displayMetrics;
	private static float density = 0;
	private static int shortSide = 0;
	private static int longSide = 0;
	private static float densityScale = 0;
	private static ScreenUtil instance = new ScreenUtil();

	private ScreenUtil() {

	}

	public static ScreenUtil getInstance() {
		return instance;
	}

	public void init(Context context) {
		displayMetrics = new DisplayMetrics();
		displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics(); // 获取屏幕密度信息
		setDensity(displayMetrics.densityDpi); // 密度
		// The scale is dpi divided by 160 in float arithmetic; for example, 480 dpi gives 3.0.
		densityScale = getDensity() / DisplayMetrics.DENSITY_DEFAULT; //将像素根据密度转换为标准pix，适配不同分辨率

		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;

		// The sides don't depend on orientation: a 1080x1920 screen stores 1080 and 1920 in either
		// rotation.
		setShortSide(widthPixels > heightPixels ? heightPixels : widthPixels); // 屏幕短边
		setLongSide(widthPixels > heightPixels ? widthPixels : heightPixels); // 屏幕长边
	}

	private void setLongSide(int longSide) {
		ScreenUtil.longSide = longSide;
	}

	private void setShortSide(int shortSide) {
		ScreenUtil.shortSide = shortSide;
	}

	public static int getShortSide() {
		return shortSide;
	}

	public static float getDensity() {
		return density;
	}

	public static void setDensity(float density) {
		ScreenUtil.density = density;
	}

	/**
	 * Dps-->px转换
	 */
	public int dpToPx(float dps) {
		// Adding 0.5 before truncating rounds non-negative results to the nearest integer. At
		// scale 1.5, 10 dp gives 15 px and 3 dp gives 4.5 + 0.5, which is 5.
		return (int) (dps * densityScale + 0.5f);
	}

	/**
	 * px-->dps转换
	 */
	public int pxToDp(float pxs) {
		return (int) (pxs / densityScale + 0.5f);
	}
}
