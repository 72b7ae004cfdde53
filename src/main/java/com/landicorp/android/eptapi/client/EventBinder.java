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
    private static final String a = EventBinder.class.getSimpleName();
    private SparseArray<LinkedList<ParcelCallback>> b = new SparseArray<LinkedList<ParcelCallback>>();
    private CallGuard c = null;

    public void addListener(CallGuard callback) {
        c = callback;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        Logger.debug(a, "onTransact | code :0x" + Integer.toHexString(code));
        if (code == 256) {
            if (c != null) {
                c.reset();
            }
        } else if (code == 257) {
            onAppRemoved(data);
        } else if (code == 10004) {
            onUpdateResult(data);
        } else {
            int callingPid = getCallingPid();
            Logger.info(a, "------------------RECEIVED-----------[" + code + "] callingPid=" + callingPid);
            CallGuard guard = c;
            try {
                if (guard != null) {
                    guard.enter(callingPid);
                }
                synchronized (b) {
                    int eventCode = data.readInt();
                    Logger.info(a, "eventCode [0x" + Integer.toHexString(eventCode) + "]");
                    LinkedList<ParcelCallback> listenerList = b.get(eventCode);
                    if (listenerList != null && !listenerList.isEmpty()) {
                        Logger.info(a, "------------------LISTENER IS OK--------------");
                        for (ParcelCallback c : listenerList) {
                            if (c != null) {
                                // 每个监听器拿到一份剩余数据的拷贝
                                Parcel c_data = Parcel.obtain();
                                c_data.appendFrom(data, data.dataPosition(),
                                        data.dataSize() - data.dataPosition());
                                c_data.setDataPosition(0);
                                c.dispatch(c_data);
                            }
                        }
                        Logger.info(a, "------------------LISTENER done--------------");
                    } else {
                        Logger.info(a, "------------------LISTENER IS null--------------");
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
                    Logger.warn(a, "update success, but running environment is still unsatisfied");
                }
            } else {
                Logger.error(a, "update systemsoft fail or be refused");
                MasterControllerClient.getInstance().setStatus(MasterControllerClient.Status.UNSATISFIED);
            }
        }
    }

    public void addListener(ParcelCallback c) {
        synchronized (b) {
            LinkedList<ParcelCallback> list = b.get(c.getType());
            if (list == null) {
                LinkedList<ParcelCallback> newList = new LinkedList<ParcelCallback>();
                b.put(c.getType(), newList);
                newList.add(c);
            } else {
                if (!list.contains(c)) {
                    list.add(c);
                }
            }
        }
    }

    public void removeListener(ParcelCallback c) {
        synchronized (b) {
            LinkedList<ParcelCallback> list = b.get(c.getType());
            if (list != null) {
                list.remove(c);
                c.complete();
                if (list.isEmpty()) {
                    b.remove(c.getType());
                }
            }
        }
    }

    public void destroyAllListeners() {
        synchronized (b) {
            int eventCount = b.size();
            for (int i = 0; i < eventCount; i++) {
                LinkedList<ParcelCallback> additionalList = b.valueAt(i);
                for (ParcelCallback c : additionalList) {
                    if (c != null) {
                        c.onComplete();
                    }
                }
            }
            b.clear();
        }
    }

    public void stopAllListeners() {
        synchronized (b) {
            int eventCount = b.size();
            for (int i = 0; i < eventCount; i++) {
                LinkedList<ParcelCallback> additionalList = b.valueAt(i);
                for (ParcelCallback c : additionalList) {
                    if (c != null) {
                        c.complete();
                    }
                }
            }
            b.clear();
        }
    }

}
