/*
 * Thrown by login when the service answers result code 2.
 */
package com.landicorp.android.eptapi.exception;

public class VersionException extends SdkException2
{
}
