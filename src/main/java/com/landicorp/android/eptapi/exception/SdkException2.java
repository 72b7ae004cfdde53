/*
 * Checked base exception for this SDK's errors, with an optional message.
 */
package com.landicorp.android.eptapi.exception;

public class SdkException2 extends Exception {

	public SdkException2() {
		super();
	}

	public SdkException2(String msg) {
		super(msg);
	}
}
