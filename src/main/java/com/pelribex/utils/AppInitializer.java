package com.pelribex.utils;

import com.pelribex.TCSLApplication;

/**
 * Start-up work of the launcher: screen metrics for dp/px sizes, so that screens reached without
 * the login screen (which also does it) size their views right.
 */
public class AppInitializer {

	public static void init() {
		ScreenUtil.getInstance().init(TCSLApplication.getInstance());
	}
}
