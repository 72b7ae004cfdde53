/*
 * Holds one app's client state: its name, the EventBinder that carries its callbacks, bound and
 * logged-in flags, and a per-thread call marker. reset tears this down in order. It destroys the
 * binder's listeners, then removes each per-app cache and registry entry keyed by the app name,
 * then clears the bound flag.
 */
package com.landicorp.android.eptapi.client;

import com.landicorp.android.eptapi.ipc2.CardSession;
import com.landicorp.android.eptapi.ipc2.ChannelCache;
import com.landicorp.android.eptapi.ipc2.CommandChannel;
import com.landicorp.android.eptapi.ipc2.DeviceCache;
import com.landicorp.android.eptapi.ipc2.DeviceSession;
import com.landicorp.android.eptapi.ipc2.ReaderCache;
import com.landicorp.android.eptapi.registry.InstanceRegistry;

public class ClientBinder
  implements CallGuard
{
  private boolean bound = false;
  private boolean loggedIn;
  private EventBinder binder;
  private String appName;
  /**
   * Thread-local, so an enter on one thread is invisible to isCallActive on another.
   */
  private ThreadLocal<Integer> callDepth = new ThreadLocal();

  public ClientBinder(String appName, EventBinder binder) {
    this.appName = appName;
    this.binder = binder;
    this.binder.addListener(this);
  }

  public boolean isBound() {
    return this.bound;
  }

  public void setBound(boolean bound) {
    this.bound = bound;
  }

  public EventBinder getBinder() {
    return this.binder;
  }

  public String getAppName() {
    return this.appName;
  }

  public boolean isLoggedIn() {
    return this.loggedIn;
  }

  public void setLoggedIn(boolean loggedIn) {
    this.loggedIn = loggedIn;
  }

  /**
   * Each removal is keyed by appName, so other apps' entries stay untouched.
   */
  public void clearCaches() {
    DeviceSession.remove(this.appName);
    ChannelCache.remove(this.appName);
    CardSession.remove(this.appName);
    CommandChannel.remove(this.appName);
    DeviceCache.remove(this.appName);
    ReaderCache.remove(this.appName);
    InstanceRegistry.release(this.appName);
  }

  public void releaseBinder() {
    this.binder.destroyAllListeners();
  }

  public void reset() {
    releaseBinder();
    clearCaches();
    setBound(false);
  }

  /**
   * Marks a call as active on the calling thread until exit removes the value.
   */
  public void enter(int func) {
    this.callDepth.set(Integer.valueOf(func));
  }

  public void exit() {
    Integer.valueOf(this.callDepth.get().intValue() + 1);
    this.callDepth.remove();
  }

  /**
   * True only between enter and exit on the same thread; MasterControllerClient uses it to skip
   * resending the binder.
   */
  public boolean isCallActive() {
    return this.callDepth.get() != null;
  }
}
