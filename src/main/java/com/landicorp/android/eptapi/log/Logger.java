/*
 * Static logging facade that forwards to android.util.Log through a fixed LogPrinter. Levels 0 to
 * 5 map to verbose, debug, info, warn, error and wtf. The public methods cover levels 1 to 4 and
 * always pass a null throwable. log drops any level below minLevel.
 */
package com.landicorp.android.eptapi.log;

import android.util.Log;

public class Logger
{
  private static LogPrinter printer = new LogPrinter()
  {
    public void print(int level, String tag, String msg, Throwable tr) {
      // Each branch uses the Log overload that matches whether a throwable is present; a level
      // outside 0 to 5 prints nothing.
      if (tr != null) {
        switch (level) {
        case 0:
          Log.v(tag, msg, tr);
          break;
        case 1:
          Log.d(tag, msg, tr);
          break;
        case 2:
          Log.i(tag, msg, tr);
          break;
        case 3:
          Log.w(tag, msg, tr);
          break;
        case 4:
          Log.e(tag, msg, tr);
          break;
        case 5:
          Log.wtf(tag, msg, tr);
        }
      }
      else
        switch (level) {
        case 0:
          Log.v(tag, msg);
          break;
        case 1:
          Log.d(tag, msg);
          break;
        case 2:
          Log.i(tag, msg);
          break;
        case 3:
          Log.w(tag, msg);
          break;
        case 4:
          Log.e(tag, msg);
          break;
        case 5:
          Log.wtf(tag, msg);
        }
    }
  };

  /**
   * At 0 nothing is filtered; at 3, for example, only warn and error would print.
   */
  private static int minLevel = 0;

  public static void debug(String tag, String msg)
  {
    log(1, tag, msg, null);
  }

  public static void info(String tag, String msg) {
    log(2, tag, msg, null);
  }

  public static void warn(String tag, String msg) {
    log(3, tag, msg, null);
  }

  public static void error(String tag, String msg) {
    log(4, tag, msg, null);
  }

  private static void log(int level, String tag, String msg, Throwable tr)
  {
    if (level >= minLevel)
      printer.print(level, tag, msg, tr);
  }

  public static abstract interface LogPrinter
  {
    public abstract void print(int paramInt, String paramString1, String paramString2, Throwable paramThrowable);
  }
}
