/*
 * Base class for callbacks that receive result Parcels and run on a chosen thread. dispatch and
 * complete wrap their work in a Runnable and hand it to post. post runs it inline when running is
 * set, otherwise on the dispatcher if one is set, otherwise on the Handler for this callback's
 * Looper.
 */
package com.landicorp.android.eptapi.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.landicorp.android.eptapi.i.DelegatingTaskPoster;

public abstract class ParcelCallback
{
  /**
   * One main-looper Handler shared by every instance; getHandler falls back to it.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());
  private DelegatingTaskPoster dispatcher = null;
  private Handler looperHandler = null;
  private boolean running;
  private String name;

  public ParcelCallback()
  {
    this(Looper.getMainLooper());
  }
  public ParcelCallback(Looper looper) {
    // Passing the main looper leaves looperHandler null, so the shared handler is used.
    if (looper != Looper.getMainLooper())
      this.looperHandler = new Handler(looper);
  }

  public void setName(String name)
  {
    this.name = name;
  }

  protected final Handler getHandler()
  {
    return this.looperHandler == null ? handler : this.looperHandler;
  }

  protected final DelegatingTaskPoster getDispatcher() {
    return this.dispatcher;
  }

  public final void dispatch(final Parcel parcel) {
    post(new Runnable()
    {
      public void run() {
        ParcelCallback.this.onParcel(parcel);
        // Recycled as soon as onParcel returns, so onParcel must not keep the parcel.
        parcel.recycle();
      }
    });
  }

  protected final void post(Runnable action) {
    if (this.running) {
      action.run();
    }
    else if (getDispatcher() != null) {
      getDispatcher().post(action);
    } else {
      getHandler().post(action);
    }
  }

  public final void complete()
  {
    post(new Runnable()
    {
      public void run() {
        ParcelCallback.this.onComplete();
      }
    });
  }

  protected abstract void onParcel(Parcel paramParcel);

  public abstract void onComplete();

  public abstract int getType();

  public void onStart()
  {
  }
}
