/*
 * Keeps one DeviceSession per name and uses it to start a one-shot listen through the master
 * controller client. startListening claims a ResponseListener, registers it in ListenerRegistry,
 * adds it to the client and sends request code 1 with the enabled flag, the value 1 and the
 * fast-mode flag. The listener's onParcel disconnects, unregisters through its session and reports
 * either a status or the data for three devices. listenerId links the session to its pending
 * listener, and a new listen starts only after the previous one has left the registry.
 */
package com.landicorp.android.eptapi.ipc2;

import android.os.Parcel;

import com.landicorp.android.eptapi.callback.ParcelCallback;
import com.landicorp.android.eptapi.exception.ApiException;
import com.landicorp.android.eptapi.client.ListenerRegistry;
import com.landicorp.android.eptapi.client.MasterControllerClient;

import java.util.HashMap;
import java.util.Map;

public class DeviceSession {
    private static Map<String, DeviceSession> sessions = new HashMap<String, DeviceSession>();
    private String deviceName;
    private MasterControllerClient deviceManager;
    private int listenerId = 0;
    /**
     * Starts at 6; addFlag ORs in values 1 to 7 and ignores others, so adding 1 gives 7.
     */
    private int flags = 6;
    /**
     * Sent as the first int of the listen request, 1 when true and 0 when false.
     */
    private boolean enabled = true;
    /**
     * Sent as the third int of the listen request.
     */
    private boolean fastMode = false;
    
    private DeviceSession() {
        deviceManager = MasterControllerClient.getInstance();
    }
    
    public static DeviceSession getDefault() {
        String name = MasterControllerClient.getInstance().getAppName();
        return get(name);
    }
    
    public static DeviceSession get(String name) {
        synchronized(sessions) {
            DeviceSession session;
            if (sessions.containsKey(name)) {
                session = sessions.get(name);
            } else {
                session = new DeviceSession();
                session.deviceName = name;
                sessions.put(name, session);
            }
            return session;
        }
    }
    
    public static void remove(String name) {
        synchronized (sessions) {
            if (sessions.containsKey(name)) {
                sessions.remove(name);
            }
        }
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void addFlag(int flag) {
        if (isValidFlag(flag)) {
            flags |= flag;
        }
    }
    
    /**
     * @exception IllegalArgumentException if the listener already listens to another device
     */
    public synchronized void startListening(ResponseListener listener) throws ApiException {
        // A null listener, or a previous listener still in the registry, makes the call do
        // nothing.
        if (listener != null && ListenerRegistry.get(listenerId) == null) {
            synchronized(listener) {
                if (listener.isConnected() && listener.getDevice() != this) {
                    throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
                }
                ((SessionListener) listener).setDevice(this);
                listener.setConnected(true);
                listener.setName(deviceName);
            }
            // Registered before the request so stopListening, called from the reply or the
            // rollback, finds this handle.
            listenerId = ListenerRegistry.register(listener);
            int fast = fastMode == true ? 1 : 0;
            Parcel data = Parcel.obtain();
            data.writeInt(enabled ? 1 : 0);
            data.writeInt(1);
            data.writeInt(fast);
            // Tracks success so the finally block undoes the registration on any exception,
            // checked or unchecked, before it propagates.
            boolean sent = false;
            try {
                deviceManager.addListener(deviceName, listener);
                deviceManager.sendParam(deviceName, -1);
                deviceManager.request(deviceName, 1, data, listener);
                sent = true;
            } finally {
                data.recycle();
                if (!sent) {
                    stopListening();
                    synchronized(listener) {
                        listener.setConnected(false);
                    }
                }
            }
        }
    }
    
    /**
     * Returns false when the handle is already gone, so a second call does nothing.
     */
    private synchronized boolean stopListening() {
        ParcelCallback listener = ListenerRegistry.unregister(listenerId);
        if (listener == null) {
            return false;
        } else {
            deviceManager.removeListener(deviceName, listener);
        }
        return true;
    }
    
    /**
     * Accepts exactly 1 to 7; 0, 8 and negative values are rejected.
     */
    private boolean isValidFlag(int flag) {
        switch(flag) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            return true;
        default:
            return false;
        }
    }

    /**
     * Treats every reply as final: it disconnects and unregisters before reading anything, and
     * applies no card type filter.
     */
    public abstract static class ResponseListener extends SessionListener {
        
        @Override
        public final int getType() {
            return 257;
        }

        @Override
        protected final void onParcel(Parcel p) {
            DeviceSession device = this.device;
            synchronized(this) {
                setConnected(false);
            }
            device.stopListening();
            // Reply layout: an int status, then three pairs of a device int and a byte array, read
            // even when the status is an error.
            int status = p.readInt();
            int[] devices = new int[3];
            byte[][] pkts = new byte[devices.length][];
            for (int i = 0; i < devices.length; i++) {
                devices[i] = p.readInt();
                pkts[i] = p.createByteArray();
            }
            // statuses 0 and 65281 both deliver the per-device data
            if (status != 65281 && status != 0) {
                onStatus(status);
            } else {
                onData(devices, pkts);
            }
        }

        public abstract void onStatus(int status);
        public abstract void onData(int[] devices, byte[][] responseData);
    }
    
    /**
     * Holds the owning session and a connected flag that startListening checks so one listener
     * cannot serve two sessions at once.
     */
    private abstract static class SessionListener extends ParcelCallback {
        DeviceSession device;
        boolean connected = false;
        public SessionListener() {
        }
        
        public void setDevice(DeviceSession device) {
            this.device = device;
        }
        
        public DeviceSession getDevice() {
            return device;
        }
        
        void setConnected(boolean connected) {
            this.connected = connected;
        }
        
        boolean isConnected() {
            return connected;
        }
    }
}
