/*
 * Singleton that talks to the master controller service over Binder transactions. login registers
 * a ClientBinder, sends its EventBinder with transaction 2, and maps the result codes to
 * exceptions. request, sendParam and sendUpdateInfos each send the app name followed by a payload,
 * using codes 4, 5 and 10003. The main service binder is cached with a death link. When the
 * service dies, the cache is cleared and every client and listener registry is reset. status gates
 * request and sendParam, and sendUpdateInfos switches it to UPDATING.
 */
package com.landicorp.android.eptapi.client;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.landicorp.android.eptapi.callback.ParcelCallback;
import com.landicorp.android.eptapi.dependence.UpdateInfo;
import com.landicorp.android.eptapi.exception.ApiException;
import com.landicorp.android.eptapi.exception.BusyException;
import com.landicorp.android.eptapi.exception.UnauthorizedException;
import com.landicorp.android.eptapi.exception.VersionException;
import com.landicorp.android.eptapi.log.Logger;

import java.util.List;

public class MasterControllerClient
{
  static final String TAG = MasterControllerClient.class.getSimpleName();
  private static MasterControllerClient instance = new MasterControllerClient();
  private Context context;
  /**
   * Static and shared: it starts as the placeholder that ClientRegistry treats as default, and
   * becomes the package name after login or when getAppName runs with a context set.
   */
  private static String defaultAppName = "__default_native_app_name__";

  private IBinder service = null;
  private Status status = Status.NORMAL;
  /**
   * Registered only by getService. Clearing the cache makes the next getService look the service
   * up again and relink the death recipient.
   */
  private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient()
  {
    public void binderDied() {
      clearService();
      ClientRegistry.getInstance().resetClients();
      ListenerRegistry.clear();
    }
  };

  private MasterControllerClient()
  {
  }

  public static MasterControllerClient getInstance()
  {
    return instance;
  }

  public String getAppName() {
    // Before any context is stored, this returns the placeholder itself, so default-name lookups
    // then resolve to the placeholder.
    if (this.context != null) {
      defaultAppName = this.context.getApplicationContext().getPackageName();
    }
    return defaultAppName;
  }

  private IBinder lookupService() throws ApiException {
    try {
      // The service name comes from the system property ro.epay.sdk.type, defaulting to
      // "masterCtlService".
      String svcName = SystemPropertyReader.get("ro.epay.sdk.type", "masterCtlService");
      IBinder service = ServiceLocator.getService(svcName);
      if (service == null) {
        // The catch below swallows this, like any other failure, so the caller gets a new
        // ApiException with no cause.
        throw new ApiException();
      }
      return service;
    } catch (Exception e) {
    }
    throw new ApiException();
  }

  private IBinder lookupExtendService()
    throws ApiException
  {
    try
    {
      String svcName = SystemPropertyReader.get("ro.epay.sdk.type", "masterCtlService");
      // The extend service name is the base name plus "_extend", e.g. "masterCtlService_extend"
      // with the default property.
      IBinder service = ServiceLocator.getService(new StringBuilder(String.valueOf(svcName)).append("_extend").toString());
      if (service == null) {
        throw new ApiException();
      }

      return service;
    } catch (Exception e) {
    }
    throw new ApiException();
  }

  public synchronized void markUpdating() {
    this.status = Status.UPDATING;
  }

  public synchronized void setStatus(Status status) {
    this.status = status;
  }

  public Context getContext() {
    return this.context;
  }

  public synchronized boolean login(Context context)
    throws BusyException, UnauthorizedException, VersionException, ApiException
  {
    if (context == null) {
      Logger.warn(TAG, "---------- login | client Context is null! ----------");

      return false;
    }
    // Overwrites the shared default name before delegating, so logoutDefault and
    // removeListener(listener) then target this package.
    defaultAppName = context.getApplicationContext().getPackageName();
    return login(context, defaultAppName);
  }

  public synchronized boolean login(Context context, String appName)
    throws BusyException, UnauthorizedException, VersionException, ApiException
  {
    if ((context == null) || (TextUtils.isEmpty(appName))) {
      Logger.warn(TAG, "---------- login | client Context is null or packageName is empty! ----------");

      return false;
    }
    // An app that is already bound returns true without a new transaction.
    if (ClientRegistry.getInstance().isLoggedIn(appName)) {
      String msg = "---------- login | client[" + appName + "] is already login! ----------";
      Logger.warn(TAG, msg);

      return true;
    }
    // The context is stored and the client created before the transaction, so both remain even if
    // login then throws.
    this.context = context;
    ClientBinder client = ClientRegistry.getInstance().createClient(appName);
    Parcel data = Parcel.obtain();
    // The login payload is the client's EventBinder followed by the app name.
    data.writeStrongBinder(client.getBinder());
    data.writeString(appName);

    Parcel reply = Parcel.obtain();
    try {
      IBinder service = lookupService();
      service.transact(2, data, reply, 0);
      int result = reply.readInt();
      // Result 3 throws BusyException, 1 throws UnauthorizedException and 2 throws
      // VersionException. Any other value is followed by a second int, where 1 marks the client
      // logged in. The exceptions leave the client registered but unbound.
      switch (result) {
      case 3:
        throw new BusyException();
      case 1:
        throw new UnauthorizedException();
      case 2:
        throw new VersionException();
      default:
        client.setLoggedIn(reply.readInt() == 1);
        break;
      }
    } catch (android.os.RemoteException e) {
      // The finally block recycles both parcels on every path, including the thrown ones.
      throw new ApiException();
    } finally {
      data.recycle();
      reply.recycle();
    }

    // Reached only when no exception was thrown, so a bound client means the service accepted the
    // login.
    client.setBound(true);
    String msg = "---------- login | client [" + client.getAppName() + "] login success ----------";
    Logger.debug(TAG, msg);

    return true;
  }

  public synchronized boolean logout(String appName)
  {
    // An app that is not bound counts as already logged out and returns true.
    if (!ClientRegistry.getInstance().isLoggedIn(appName)) {
      String msg = "---------- logout | client[" + appName + "] is logout! ----------";
      Logger.warn(TAG, msg);

      return true;
    }
    Parcel data = Parcel.obtain();
    data.writeString(appName);
    Parcel reply = Parcel.obtain();
    try {
      IBinder service = lookupService();
      // The client is removed only after the transaction succeeds. On a RemoteException or a
      // failed lookup it stays registered and the method returns false.
      service.transact(3, data, reply, 0);
      ClientRegistry.getInstance().removeClient(appName);
      String msg = "---------- logout | client [" + appName + "] logout success ----------";
      Logger.debug(TAG, msg);
      return true;
    } catch (android.os.RemoteException e) {
      e.printStackTrace();
    } catch (ApiException e) {
      e.printStackTrace();
    } finally {
      data.recycle();
      reply.recycle();
    }
    String msg = "---------- logout | client [" + appName + "] logout fail ----------";
    Logger.warn(TAG, msg);

    return false;
  }

  public synchronized boolean logoutDefault()
  {
    // Uses the current shared default name, which is still the placeholder if no login has stored
    // a package name.
    return logout(defaultAppName);
  }

  public void addListener(String appName, ParcelCallback listener)
  {
    ClientRegistry.getInstance().installListener(appName, listener);
  }

  public void removeListener(ParcelCallback listener)
  {
    removeListener(defaultAppName, listener);
  }

  public void removeListener(String appName, ParcelCallback listener)
  {
    ClientRegistry.getInstance().uninstallListener(appName, listener);
  }

  public void request(String appName, int transId, Parcel params, Parcel reply, ParcelCallback callback)
    throws ApiException
  {
    // An app that is not logged in, or a status other than NORMAL, only logs and returns without
    // throwing, unlike sendParam.
    if (!ClientRegistry.getInstance().isLoggedIn(appName)) {
      String msg = "---------- request | client[" + appName + "] no login! ----------";
      Logger.warn(TAG, msg);
    }
    else if (this.status != Status.NORMAL) {
      Logger.error(TAG, "system software version does not meet the normal operation of the program required environment");
    }
    else
    {
      String msg = "request | appName: " + appName + ", code: 0x" + Integer.toHexString(transId);
      Logger.debug(TAG, msg);

      // Top bit routes to the extend service; the next bit asks for the client binder to be sent along
      boolean baseSystem = (transId & 0x80000000) != 0;
      boolean installBinder = false;
      if (baseSystem) {
        installBinder = (transId & 0x40000000) != 0;
        // Keeps the low 30 bits; for example, 0xC0000005 goes to the extend service, asks for the
        // binder, and sends code 5.
        transId &= 1073741823;
      }

      ClientBinder client = ClientRegistry.getInstance().getClient(appName);
      // When the service already marked this client logged in and this thread is inside
      // enter/exit, the binder is not resent even if asked.
      boolean isSession = client.isLoggedIn() && client.isCallActive();

      Parcel data = Parcel.obtain();
      try
      {
        IBinder service = null;
        if (baseSystem)
          service = lookupExtendService();
        else {
          service = getService();
        }
        // Wire layout: app name, masked code, optional client binder, then the raw bytes of
        // params.
        data.writeString(client.getAppName());
        data.writeInt(transId);

        if ((!isSession) && (installBinder)) {
          data.writeStrongBinder(client.getBinder());
        }
        if (params != null) {
          data.appendFrom(params, 0, params.dataSize());
        }
        // Transaction 4 carries every request; the function is chosen by the transId written
        // inside.
        service.transact(4, data, reply, 0);
        if ((callback != null) && (reply != null)) {
          Parcel parcel = Parcel.obtain();
          // The reply is copied into a new parcel and rewound because dispatch recycles the parcel
          // it gets, while the caller still owns reply.
          parcel.appendFrom(reply, 0, reply.dataSize());
          parcel.setDataPosition(0);
          callback.dispatch(parcel);
        }
      } catch (SecurityException e) {
        throw new ApiException("no permission!");
      } catch (android.os.RemoteException e) {
        msg = "master controller service down !";
        Logger.error(TAG, msg);

        // Only main-service failures clear the cached binder, since the extend service is never
        // cached.
        if (!baseSystem) {
          clearService();
        }
        throw new ApiException();
      } finally {
        if (data != null)
          data.recycle();
      }
    }
  }

  public void sendParam(String appName, int param)
    throws ApiException
  {
    // Unlike request, a client that is not logged in throws here, while a status other than NORMAL
    // just returns.
    if (!ClientRegistry.getInstance().isLoggedIn(appName)) {
      throw new ApiException("client:" + appName + " unlogin!");
    }
    if (this.status != Status.NORMAL) {
      Logger.error(TAG, "system software version does not meet the normal operation of the program required environment");
      return;
    }

    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      IBinder service = getService();
      // Writes the registry client's stored name, which is the resolved name when appName was a
      // default.
      data.writeString(ClientRegistry.getInstance().getClient(appName).getAppName());
      data.writeInt(param);
      service.transact(5, data, reply, 0);
    }
    catch (SecurityException e) {
      throw new ApiException("no permission !");
    }
    catch (android.os.RemoteException e) {
      String msg = "master controller service down !";
      Logger.error("ERROR", msg);

      clearService();
      throw new ApiException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  /**
   * Has no status check. The payload is the app name and an entry count, then module, system
   * version and target version for each entry. A null list throws NullPointerException, which is
   * not converted.
   */
  public void sendUpdateInfos(String appName, List<UpdateInfo> infoList)
    throws ApiException
  {
    if (!ClientRegistry.getInstance().isLoggedIn(appName)) {
      throw new ApiException("client:" + appName + " unlogin!");
    }
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeString(ClientRegistry.getInstance().getClient(appName).getAppName());
      int len = infoList.size();
      data.writeInt(len);
      for (UpdateInfo info : infoList) {
        data.writeString(info.getModule());
        data.writeString(info.getSystemVersion());
        data.writeString(info.getUpdateTo());
      }
      String msg = "send update infos to masterControl, transactCode:" + 10003 + ", len :" + len + "|" + appName;
      Logger.debug(TAG, msg);

      // Looked up directly, not through the cached getService, yet a RemoteException below still
      // clears the cache.
      IBinder service = lookupService();
      service.transact(10003, data, reply, 0);
      // Set only after the transaction returns. From then on, request and sendParam refuse to run
      // until setStatus(NORMAL).
      markUpdating();
    }
    catch (SecurityException e) {
      throw new ApiException("no permission !");
    }
    catch (android.os.RemoteException e) {
      String msg = "master controller service down !";
      Logger.error("ERROR", msg);

      clearService();
      throw new ApiException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  synchronized void clearService() {
    this.service = null;
  }

  /**
   * Looks the service up lazily and links the death recipient once per lookup. It shares the
   * monitor with clearService, so a reset and a relookup cannot interleave.
   */
  synchronized IBinder getService()
    throws android.os.RemoteException, ApiException
  {
    if (this.service == null) {
      this.service = lookupService();
      this.service.linkToDeath(this.deathRecipient, 0);
    }
    return this.service;
  }

  public void request(String appName, int transId, Parcel params, Parcel reply)
    throws ApiException
  {
    request(appName, transId, params, reply, null);
  }

  public void request(String appName, int transId, Parcel params, ParcelCallback callback)
    throws ApiException
  {
    request(appName, transId, params, null, callback);
  }

  /**
   * NORMAL lets request and sendParam proceed; UPDATING comes from sendUpdateInfos, and any other
   * status only from setStatus.
   */
  public static enum Status
  {
    NORMAL, UPDATING, UNSATISFIED;
  }
}
