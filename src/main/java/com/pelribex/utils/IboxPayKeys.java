package com.pelribex.utils;

/** The iBoxPay merchant application's keys (placeholders: each shop's own keys go here). */
public class IboxPayKeys {
	public static final String appCode = "YOUR_IBOX_APP_CODE";
	public static final String mchtKey = "YOUR_IBOX_MCHT_KEY";
}
