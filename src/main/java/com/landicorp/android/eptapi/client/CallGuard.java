/*
 * Hooks run around a call: enter with a code, exit after, reset.
 */
package com.landicorp.android.eptapi.client;

interface CallGuard
{
  public abstract void enter(int paramInt);

  public abstract void reset();

  public abstract void exit();
}
