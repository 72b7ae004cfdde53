package com.pelribex.logfeedback;

/** One feedback upload: who sends it, the user's text and the zipped logs' path. */
public class FeedbackInfo {
	final String shopCode;
	final String shopName;
	final String appVersion;
	final String device;
	final String content;
	final String filePath;

	public FeedbackInfo(String shopCode, String shopName, String appVersion, String device, String content, String filePath) {
		this.shopCode = shopCode;
		this.shopName = shopName;
		this.appVersion = appVersion;
		this.device = device;
		this.content = content;
		this.filePath = filePath;
	}
}
