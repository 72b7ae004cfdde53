/*
 * Process-wide singleton that maps app names to ClientBinder objects, with every map access
 * synchronized on the map itself. createClient always installs a fresh client with a new
 * EventBinder, replacing any earlier one under the same name. getClient and removeClient treat an
 * empty name or the default placeholder name as the controller's current app name. Listener calls
 * route to the EventBinder of the named client and log a warning when the client is absent.
 */
package com.landicorp.android.eptapi.client;

import android.text.TextUtils;

import com.landicorp.android.eptapi.callback.ParcelCallback;
import com.landicorp.android.eptapi.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class ClientRegistry
{
  static final String TAG = ClientRegistry.class.getSimpleName();
  private static final ClientRegistry instance = new ClientRegistry();
  private Map<String, ClientBinder> clients = new HashMap();

  private ClientRegistry() {
  }

  public static ClientRegistry getInstance() {
    return instance;
  }

  public boolean isLoggedIn(String appName) {
    ClientBinder client = getClient(appName);
    // Reports the bound flag, not the logged-in flag that login reads from the service reply.
    return client == null ? false : client.isBound();
  }

  public ClientBinder createClient(String appName) {
    synchronized (this.clients) {
      // An existing entry is dropped from the map and replaced; reset is not called on it here.
      if (this.clients.containsKey(appName)) {
        String message = "newClient | appName: " + appName + " already exists!";
        Logger.warn(TAG, message);
        this.clients.remove(appName);
      }
      EventBinder appBinder = new EventBinder();
      ClientBinder client = new ClientBinder(appName, appBinder);
      this.clients.put(appName, client);
      String message = new StringBuilder("newClient | appName: ").append(appName).append(", appBinder: ").append(appBinder).toString();
      Logger.debug(TAG, message);
      return client;
    }
  }

  public void removeClient(String appName) {
    // An empty or default name stands for the controller's current app, as in getClient.
    appName = resolveAppName(appName);
    synchronized (this.clients) {
      if (this.clients.containsKey(appName)) {
        // The client is reset after it leaves the map, which destroys its listeners and clears its
        // per-app caches.
        ClientBinder client = (ClientBinder)this.clients.remove(appName);
        String message = "removeClient | appName: " + appName;
        Logger.debug(TAG, message);
        client.reset();
      } else {
        String message = "removeClient | appName: " + appName + " not exists!";
        Logger.warn(TAG, message);
      }
    }
  }

  public void resetClients() {
    synchronized (this.clients) {
      // Entries stay in the map after reset, so iterating while calling reset causes no concurrent
      // modification; a later isLoggedIn is false because the bound flag is cleared.
      for (String appName : this.clients.keySet()) {
        ClientBinder client = (ClientBinder)this.clients.get(appName);
        if (client != null) {
          // Listeners are stopped first, then destroyed by reset.
          client.getBinder().stopAllListeners();
          client.reset();
          String message = "resetClients | appName: " + client.getAppName();
          Logger.debug(TAG, message);
        }
      }
    }
  }

  public ClientBinder getClient(String appName) {
    synchronized (this.clients) {
      String name = resolveAppName(appName);
      if (!this.clients.containsKey(name)) {
        String message = "getClient | appName: " + name + "[" + appName + "] not found!";
        Logger.warn(TAG, message);
        return null;
      }
      return (ClientBinder)this.clients.get(name);
    }
  }

  public void installListener(String appName, ParcelCallback listener) {
    // A missing client makes getClient log its own warning as well, so the miss shows up twice in
    // the log.
    ClientBinder client = getClient(appName);
    if (client != null) {
      EventBinder binder = client.getBinder();
      if (binder != null) {
        binder.addListener(listener);
        String message = "installListener | appName: " + appName;
        Logger.debug(TAG, message);
      }
    } else {
      String message = "installListener | appName: " + appName + " not found!";
      Logger.warn(TAG, message);
    }
  }

  public void uninstallListener(String appName, ParcelCallback listener) {
    ClientBinder client = getClient(appName);
    if (client != null) {
      EventBinder binder = client.getBinder();
      if (binder != null) {
        binder.removeListener(listener);
        String message = "uninstallListener | appName: " + appName;
        Logger.debug(TAG, message);
      }
    } else {
      String message = "uninstallListener | appName: " + appName + " not found!";
      Logger.warn(TAG, message);
    }
  }

  private String resolveAppName(String appName)
  {
    // The current app name comes from MasterControllerClient, which gives the package name once a
    // context is known.
    return isDefaultName(appName) ? MasterControllerClient.getInstance().getAppName() : appName;
  }

  private static boolean isDefaultName(String appName) {
    // Null, "", and the placeholder in any letter case all count as default; for example,
    // "__DEFAULT_NATIVE_APP_NAME__" matches.
    return (TextUtils.isEmpty(appName)) || ("__default_native_app_name__".equalsIgnoreCase(appName));
  }
}
