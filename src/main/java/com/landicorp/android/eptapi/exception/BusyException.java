/*
 * Thrown by login when the service answers result code 3.
 */
package com.landicorp.android.eptapi.exception;

public class BusyException extends SdkException2 {
	public BusyException() {
		super();
	}

}
