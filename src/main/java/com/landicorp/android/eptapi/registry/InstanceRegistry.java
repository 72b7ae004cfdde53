/*
 * Per-app static map; release removes an app's entry under lock and does nothing when the name is
 * absent.
 */
package com.landicorp.android.eptapi.registry;

import java.util.HashMap;
import java.util.Map;

public class InstanceRegistry
{
  private static Map<String, InstanceRegistry> instances = new HashMap();

  public static void release(String appName) {
    synchronized (instances) {
      if (instances.containsKey(appName)) {
        instances.remove(appName);
      }
    }
  }
}
