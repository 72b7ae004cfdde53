/*
 * Receives binder transactions from another process and turns them into local callbacks. Codes
 * 256, 257 and 10004 are handled here: 256 resets the call guard, 257 drops a client by package
 * name, and 10004 reports an update result. Every other code carries an event code first, and each
 * ParcelCallback registered for that event type gets its own copy of the rest of the parcel.
 * Listeners are grouped by type in a SparseArray whose monitor is shared by registration, dispatch
 * and both bulk teardowns, and a CallGuard, when set, brackets each dispatch with enter and exit.
 */
package com.landicorp.android.eptapi.client;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;

import com.landicorp.android.eptapi.callback.ParcelCallback;
import com.landicorp.android.eptapi.dependence.DependencyChecker;
import com.landicorp.android.eptapi.dependence.UpdateInfo;
import com.landicorp.android.eptapi.log.Logger;

public class EventBinder extends Binder {
    private static final String TAG = EventBinder.class.getSimpleName();
    /**
     * Event type to its listeners in registration order; a type's entry is removed once its list
     * empties.
     */
    private SparseArray<LinkedList<ParcelCallback>> listenersByEvent = new SparseArray<LinkedList<ParcelCallback>>();
    /**
     * Only one guard is kept; setting another replaces it.
     */
    private CallGuard callGuard = null;

    public void addListener(CallGuard callback) {
        callGuard = callback;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        Logger.debug(TAG, "onTransact | code :0x" + Integer.toHexString(code));
        if (code == 256) {
            if (callGuard != null) {
                callGuard.reset();
            }
        } else if (code == 257) {
            onAppRemoved(data);
        } else if (code == 10004) {
            onUpdateResult(data);
        } else {
            int callingPid = getCallingPid();
            Logger.info(TAG, "------------------RECEIVED-----------[" + code + "] callingPid=" + callingPid);
            // Read once into a local so enter and exit always pair on the same guard, even if the
            // guard is replaced during dispatch.
            CallGuard guard = callGuard;
            try {
                if (guard != null) {
                    guard.enter(callingPid);
                }
                // Callbacks run while this lock is held, so listener changes from other threads
                // wait until dispatch ends; the dispatching thread itself may re-enter.
                synchronized (listenersByEvent) {
                    int eventCode = data.readInt();
                    Logger.info(TAG, "eventCode [0x" + Integer.toHexString(eventCode) + "]");
                    LinkedList<ParcelCallback> listenerList = listenersByEvent.get(eventCode);
                    if (listenerList != null && !listenerList.isEmpty()) {
                        Logger.info(TAG, "------------------LISTENER IS OK--------------");
                        for (ParcelCallback c : listenerList) {
                            if (c != null) {
                                // 每个监听器拿到一份剩余数据的拷贝
                                Parcel dataCopy = Parcel.obtain();
                                // The copy starts where data stands now, just past the event code:
                                // for an event int followed by 12 payload bytes, position 4 and
                                // size 16 give each listener those 12 bytes, read from position 0.
                                dataCopy.appendFrom(data, data.dataPosition(),
                                        data.dataSize() - data.dataPosition());
                                dataCopy.setDataPosition(0);
                                c.dispatch(dataCopy);
                            }
                        }
                        Logger.info(TAG, "------------------LISTENER done--------------");
                    } else {
                        Logger.info(TAG, "------------------LISTENER IS null--------------");
                    }
                    return super.onTransact(code, data, reply, flags);
                }
            } finally {
                if (guard != null) {
                    guard.exit();
                }
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    private void onAppRemoved(Parcel data) {
        String packageName = data.readString();

        ClientRegistry.getInstance().removeClient(packageName);
    }

    /**
     * Acts only when the reported package is this app's. Result 0 reloads the installed versions
     * and sets NORMAL only if findUpdates returns nothing, otherwise the status is left as it is;
     * any other result sets UNSATISFIED.
     */
    private void onUpdateResult(Parcel data) {
        String pkg = data.readString();
        String self = MasterControllerClient.getInstance().getContext().getPackageName();
        if (self.equals(pkg)) {
            int result = data.readInt();
            if (result == 0) {
                DependencyChecker.getInstance().loadVersions();
                List<UpdateInfo> updateList = DependencyChecker.getInstance().findUpdates();
                if (updateList == null || updateList.isEmpty()) {
                    MasterControllerClient.getInstance().setStatus(MasterControllerClient.Status.NORMAL);
                } else {
                    Logger.warn(TAG, "update success, but running environment is still unsatisfied");
                }
            } else {
                Logger.error(TAG, "update systemsoft fail or be refused");
                MasterControllerClient.getInstance().setStatus(MasterControllerClient.Status.UNSATISFIED);
            }
        }
    }

    /**
     * Lists are created per getType() on first use; a listener already in its list by equals is
     * not added again, so dispatch follows registration order.
     */
    public void addListener(ParcelCallback c) {
        synchronized (listenersByEvent) {
            LinkedList<ParcelCallback> list = listenersByEvent.get(c.getType());
            if (list == null) {
                LinkedList<ParcelCallback> newList = new LinkedList<ParcelCallback>();
                listenersByEvent.put(c.getType(), newList);
                newList.add(c);
            } else {
                if (!list.contains(c)) {
                    list.add(c);
                }
            }
        }
    }

    /**
     * complete() is called whenever a list exists for the listener's type, whether or not the
     * listener was in it.
     */
    public void removeListener(ParcelCallback c) {
        synchronized (listenersByEvent) {
            LinkedList<ParcelCallback> list = listenersByEvent.get(c.getType());
            if (list != null) {
                list.remove(c);
                c.complete();
                if (list.isEmpty()) {
                    listenersByEvent.remove(c.getType());
                }
            }
        }
    }

    /**
     * Calls onComplete on every listener and then empties the map; stopAllListeners differs only
     * in calling complete instead.
     */
    public void destroyAllListeners() {
        synchronized (listenersByEvent) {
            int eventCount = listenersByEvent.size();
            for (int i = 0; i < eventCount; i++) {
                LinkedList<ParcelCallback> additionalList = listenersByEvent.valueAt(i);
                for (ParcelCallback c : additionalList) {
                    if (c != null) {
                        c.onComplete();
                    }
                }
            }
            listenersByEvent.clear();
        }
    }

    public void stopAllListeners() {
        synchronized (listenersByEvent) {
            int eventCount = listenersByEvent.size();
            for (int i = 0; i < eventCount; i++) {
                LinkedList<ParcelCallback> additionalList = listenersByEvent.valueAt(i);
                for (ParcelCallback c : additionalList) {
                    if (c != null) {
                        c.complete();
                    }
                }
            }
            listenersByEvent.clear();
        }
    }

}
