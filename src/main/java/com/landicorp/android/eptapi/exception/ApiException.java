/*
 * Checked error for failed lookups, remote failures and permission denials.
 */
package com.landicorp.android.eptapi.exception;

public class ApiException extends ServiceException
{
  public ApiException()
  {
  }

  public ApiException(String msg) {
    super(msg);
  }
}
