/*
 * Per-app factory of card channel objects, created on the first getInstance for a name and reused
 * after that. The constructor fills two maps: one object per memory-card model in cardDrivers, and
 * the user-card channels in serviceDrivers. getDriver returns a serviceDrivers entry when there is
 * one. On a miss it builds a ServiceRequest or RemoteCaller for the given type, then caches it
 * under the computed key.
 */
package com.landicorp.android.eptapi.ipc2.card;

import com.landicorp.android.eptapi.ipc.AppRequest;
import com.landicorp.android.eptapi.ipc.CardQuery;
import com.landicorp.android.eptapi.ipc.CardSpec;
import com.landicorp.android.eptapi.ipc.Invocable;
import com.landicorp.android.eptapi.ipc.ParamInfo;
import com.landicorp.android.eptapi.ipc.RemoteCaller;
import com.landicorp.android.eptapi.ipc.ServiceCall;
import com.landicorp.android.eptapi.ipc.ServiceRequest;
import com.landicorp.android.eptapi.ipc.TagInfo;

import java.util.HashMap;
import java.util.Map;

public class CardDriverFactory
{
  /**
   * Shared by all apps and guarded by synchronizing on the map in getInstance.
   */
  private static Map<String, CardDriverFactory> instances = new HashMap();
  private String name;
  /**
   * Keyed by card model name; every entry is bound to this factory's app name.
   */
  private HashMap<String, Object> cardDrivers = new HashMap();
  private HashMap<String, Invocable> serviceDrivers = new HashMap();

  protected CardDriverFactory(String appName)
  {
    this.name = appName;
    initCardDrivers();
    initServiceDrivers();
  }

  private void initCardDrivers() {
    this.cardDrivers.put("CPU", new ServiceCall(this.name, "USERCARD"));
    this.cardDrivers.put("AT102", new CardQuery(this.name, 4));
    this.cardDrivers.put("SIM4442", new ParamInfo(this.name, "USERCARD"));
    this.cardDrivers.put("SIM4428", new TagInfo(this.name, "USERCARD"));
    this.cardDrivers.put("AT24C01", new CardSpec(this.name, 0, "USERCARD"));
    this.cardDrivers.put("AT24C02", new CardSpec(this.name, 1, "USERCARD"));
    this.cardDrivers.put("AT24C04", new CardSpec(this.name, 2, "USERCARD"));
    this.cardDrivers.put("AT24C08", new CardSpec(this.name, 3, "USERCARD"));
    this.cardDrivers.put("AT24C16", new CardSpec(this.name, 4, "USERCARD"));
    this.cardDrivers.put("AT24C32", new CardSpec(this.name, 5, "USERCARD"));
    this.cardDrivers.put("AT24C64", new CardSpec(this.name, 6, "USERCARD"));

    this.cardDrivers.put("AT1608", new AppRequest(this.name, "USERCARD"));
    this.cardDrivers.put("AT153", new AppRequest(this.name, "USERCARD"));
  }

  private void initServiceDrivers() {
    // Preloaded under bare module keys, matching the key getDriver computes for the USERCARD type.
    this.serviceDrivers.put("CPU", new ServiceRequest(this.name, "USERCARD"));
    this.serviceDrivers.put("PRO", new ServiceRequest(this.name, "USERCARD"));
    this.serviceDrivers.put("S50", new RemoteCaller(this.name, "USERCARD"));
    this.serviceDrivers.put("S70", new RemoteCaller(this.name, "USERCARD"));
  }

  /**
   * Synchronizing on the map makes the check and insert atomic, so concurrent first calls for one
   * name share a single factory.
   */
  public static CardDriverFactory getInstance(String appName) {
    synchronized (instances) {
      CardDriverFactory instance = null;
      if (instances.containsKey(appName)) {
        instance = (CardDriverFactory)instances.get(appName);
      } else {
        instance = new CardDriverFactory(appName);
        instances.put(appName, instance);
      }
      return instance;
    }
  }

  public synchronized Invocable getDriver(String type, String module)
  {
    // Drivers for the user card slot are keyed by module only, others by "type/module"
    String key = type.equals("USERCARD") ? module : new StringBuilder(String.valueOf(type)).append("/").append(module).toString();
    Invocable channel = null;
    channel = (Invocable)this.serviceDrivers.get(key);
    // A module other than the four known ones leaves channel null. null is stored and returned,
    // and a later call for that key misses again.
    if (channel == null) {
      if (module.equals("CPU")) {
        channel = new ServiceRequest(this.name, type);
      } else if (module.equals("PRO")) {
        channel = new ServiceRequest(this.name, type);
      } else if (module.equals("S50")) {
        channel = new RemoteCaller(this.name, type);
      } else if (module.equals("S70")) {
        channel = new RemoteCaller(this.name, type);
      }
      this.serviceDrivers.put(key, channel);
    }
    return channel;
  }
}
