/*
 * Thrown by login when the service answers result code 1.
 */
package com.landicorp.android.eptapi.exception;

public class UnauthorizedException extends SdkException2
{
}
