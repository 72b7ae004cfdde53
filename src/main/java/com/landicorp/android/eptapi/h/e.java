package com.landicorp.android.eptapi.h;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;

class e extends Binder {
    private static final String a = e.class.getSimpleName();
    private SparseArray<LinkedList<com.landicorp.android.eptapi.f.a_2>> b = new SparseArray<LinkedList<com.landicorp.android.eptapi.f.a_2>>();
    private a_2 c = null;

    public void a(a_2 callback) {
        c = callback;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        com.landicorp.android.eptapi.g.a_2.a(a, "onTransact | code :0x" + Integer.toHexString(code));
        if (code == 256 && c != null) {
            c.a();
        } else if (code == 257) {
            a(data);
        } else if (code == 10004) {
            b(data);
        } else {
            int callingPid = getCallingPid();
            com.landicorp.android.eptapi.g.a_2.b(a, "------------------RECEIVED-----------[" + code + "] callingPid=" + callingPid);
            try {
                c.a(callingPid);
                synchronized (b) {
                    int eventCode = data.readInt();
                    com.landicorp.android.eptapi.g.a_2.b(a, "eventCode [0x" + Integer.toHexString(eventCode) + "]");
                    LinkedList<com.landicorp.android.eptapi.f.a_2> listenerList = b.get(eventCode);
                    if (listenerList != null && !listenerList.isEmpty()) {
                        com.landicorp.android.eptapi.g.a_2.b(a, "------------------LISTENER IS OK--------------");
                        for (com.landicorp.android.eptapi.f.a_2 c : listenerList) {
                            if (c != null) {
                                // 每个监听器拿到一份剩余数据的拷贝
                                Parcel c_data = Parcel.obtain();
                                c_data.appendFrom(data, data.dataPosition(),
                                        data.dataSize() - data.dataPosition());
                                c_data.setDataPosition(0);
                                c.b(c_data);
                            }
                        }
                        com.landicorp.android.eptapi.g.a_2.b(a, "------------------LISTENER done--------------");
                    } else {
                        com.landicorp.android.eptapi.g.a_2.b(a, "------------------LISTENER IS null--------------");
                    }
                    return super.onTransact(code, data, reply, flags);
                }
            } finally {
                c.b();
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    private void a(Parcel data) {
        String packageName = data.readString();

        c_2.a().c(packageName);
    }

    private void b(Parcel data) {
        String pkg = data.readString();
        String self = d.a().d().getPackageName();
        if (self.equals(pkg)) {
            int result = data.readInt();
            if (result == 0) {
                com.landicorp.android.eptapi.b.g.a().b();
                List<com.landicorp.android.eptapi.b.f> updateList = com.landicorp.android.eptapi.b.g.a().c();
                if (updateList == null || updateList.isEmpty()) {
                    d.a().a(d.a_2.NORMAL);
                } else {
                    com.landicorp.android.eptapi.g.a_2.c(a, "update success, but running environment is still unsatisfied");
                }
            } else {
                com.landicorp.android.eptapi.g.a_2.d(a, "update systemsoft fail or be refused");
                d.a().a(d.a_2.UNSATISFIED);
            }
        }
    }

    public void a(com.landicorp.android.eptapi.f.a_2 c) {
        synchronized (b) {
            LinkedList<com.landicorp.android.eptapi.f.a_2> list = b.get(c.a());
            if (list == null) {
                LinkedList<com.landicorp.android.eptapi.f.a_2> newList = new LinkedList<com.landicorp.android.eptapi.f.a_2>();
                b.put(c.a(), newList);
                newList.add(c);
            } else {
                if (!list.contains(c)) {
                    list.add(c);
                }
            }
        }
    }

    public void b(com.landicorp.android.eptapi.f.a_2 c) {
        synchronized (b) {
            LinkedList<com.landicorp.android.eptapi.f.a_2> list = b.get(c.a());
            if (list != null) {
                list.remove(c);
                c.d();
                if (list.isEmpty()) {
                    b.remove(c.a());
                }
            }
        }
    }

    public void a() {
        synchronized (b) {
            int eventCount = b.size();
            for (int i = 0; i < eventCount; i++) {
                LinkedList<com.landicorp.android.eptapi.f.a_2> additionalList = b.valueAt(i);
                for (com.landicorp.android.eptapi.f.a_2 c : additionalList) {
                    if (c != null) {
                        c.g();
                    }
                }
            }
            b.clear();
        }
    }

    public void b() {
        synchronized (b) {
            int eventCount = b.size();
            for (int i = 0; i < eventCount; i++) {
                LinkedList<com.landicorp.android.eptapi.f.a_2> additionalList = b.valueAt(i);
                for (com.landicorp.android.eptapi.f.a_2 c : additionalList) {
                    if (c != null) {
                        c.d();
                    }
                }
            }
            b.clear();
        }
    }

}
