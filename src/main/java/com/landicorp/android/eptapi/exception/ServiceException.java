/*
 * Layer between SdkException2 and ApiException, adding only message constructors.
 */
package com.landicorp.android.eptapi.exception;

public class ServiceException extends SdkException2 {

	public ServiceException() {
		super();
	}

	public ServiceException(String msg) {
		super(msg);
	}
}
