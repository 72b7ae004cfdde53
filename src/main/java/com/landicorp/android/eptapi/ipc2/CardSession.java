/*
 * Keeps one CardSession per name in a static map and uses it to talk to the master controller
 * client. sendControl sends a request and reads its reply parcel in the same call, while
 * startListening and requestData register a one-shot callback in ListenerRegistry, add it to the
 * client and send an asynchronous request. Each session tracks its pending state listener and data
 * callback by listenerHandle and callbackHandle, and a new registration happens only when the
 * registry no longer holds the previous handle. The callbacks clear their enabled flag and
 * unregister themselves when a matching reply arrives, so they can be registered again afterwards.
 * The card type written into each request is also used to ignore replies that report a different
 * type.
 */
package com.landicorp.android.eptapi.ipc2;

import android.os.Parcel;

import com.landicorp.android.eptapi.callback.ParcelCallback;
import com.landicorp.android.eptapi.exception.ApiException;
import com.landicorp.android.eptapi.ipc.Invocable;
import com.landicorp.android.eptapi.ipc2.card.CardDriverFactory;
import com.landicorp.android.eptapi.client.ListenerRegistry;
import com.landicorp.android.eptapi.client.MasterControllerClient;
import com.landicorp.android.eptapi.i.Encodings;

import java.util.HashMap;
import java.util.Map;

public class CardSession { 
    /**
     * Sessions keyed by name; get creates an entry on first use and remove drops it, both under
     * this map's lock.
     */
    private static Map<String, CardSession> sessions = new HashMap<String, CardSession>();
    /**
     * Keyed by name like sessions; remove drops its entry under this map's own lock.
     */
    private static Map<String, Map<String, CardSession>> nestedSessions = new HashMap<String, Map<String, CardSession>>();
    
    private String name;
    /**
     * Written into every request through Encodings.toGbkBytes and compared with the type string
     * that some replies carry.
     */
    private String cardType = "USERCARD";
    /**
     * Registry handle of the pending state listener; startListening proceeds only while
     * ListenerRegistry.get of this handle returns null.
     */
    private int listenerHandle = 0;
    /**
     * Registry handle of the pending data callback, checked by requestData the same way
     * listenerHandle is checked by startListening.
     */
    private int callbackHandle = 0;
    private MasterControllerClient deviceManager;
    
    private CardSession(String cardType) {
        this.cardType = cardType;
        deviceManager = MasterControllerClient.getInstance();
    }
    
    private CardSession() {
        this("USERCARD");
    }
    
    /**
     * Uses the client's app name as the key, so it returns the same instance as get with that
     * name.
     */
    public static CardSession getDefault() {
        String name = MasterControllerClient.getInstance().getAppName();
        return get(name);
    }
    
    /**
     * Lookup and insert share one lock, so concurrent callers with the same name get the same
     * instance; a new session starts with the default card type and both handles at 0.
     */
    public static CardSession get(String name) {
        synchronized(sessions) {
            CardSession session;
            if (sessions.containsKey(name)) {
                session = sessions.get(name);
            } else {
                session = new CardSession();
                session.name = name;
                sessions.put(name, session);
            }
            return session;
        }
    }
    
    /**
     * Drops the name from both maps, each under its own lock; registered callbacks are left alone,
     * and a later get(name) builds a fresh session.
     */
    public static void remove(String name) {
        synchronized (sessions) {
            if (sessions.containsKey(name)) {
                sessions.remove(name);
            }
        }
        synchronized (nestedSessions) {
            if (nestedSessions.containsKey(name)) {
                nestedSessions.remove(name);
            }
        }
    }
    
    /**
     * Sends cmd, vol and the card type with request code 527, then reads the reply parcel after
     * request returns. It returns true only when the reply has data and its first int is 0; an
     * ApiException is printed and yields false, and both parcels are recycled on every path.
     */
    public boolean sendControl(int cmd, int vol) {
        boolean success = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(cmd);
            data.writeInt(vol);
            data.writeByteArray(Encodings.toGbkBytes(cardType));
            deviceManager.request(name, 527, data, reply);
            // An empty reply is treated as failure.
            if (reply.dataAvail() > 0) {
                if (reply.readInt() == 0) {
                    success = true;
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return success;
    }

    /**
     * @exception IllegalArgumentException if the listener already listens to another session
     */
    public synchronized void startListening(CardStateListener listener) throws ApiException {
        // A null listener, or a previous listener still in the registry, makes the call do
        // nothing, so a second call while one is pending is ignored without notice.
        if (listener != null && ListenerRegistry.get(listenerHandle) == null) {
            // The check and the claim happen under the listener's own lock, the same lock its
            // onStart and release use to clear the flag.
            synchronized(listener) {
                if (listener.isEnabled() && listener.getSession() != this) {
                    throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
                }
                listener.setSession(this);
                listener.setEnabled(true);
                listener.setName(name);
            }
            // Registered before the request so that unregisterListener, called from the reply,
            // finds this handle.
            listenerHandle = ListenerRegistry.register(listener);
            Parcel data = Parcel.obtain();
            data.writeByteArray(Encodings.toGbkBytes(cardType));
            try {
                deviceManager.addListener(name, listener);
                deviceManager.sendParam(name, -1);
                // The listener itself receives the reply; its onParcel unregisters it again.
                deviceManager.request(name, 513, data, listener);
            } catch (ApiException e) {
                synchronized (listener) {
                    listener.setEnabled(false);
                }
                unregisterListener();
                throw e;
            } finally {
                data.recycle();
            }
        }
    }
    
    /**
     * requestData takes a null result to mean the key is posted to onText instead of being
     * requested.
     */
    public Invocable readConfig(String key) {
        return CardDriverFactory.getInstance(name).getDriver(cardType, key);
    }
    
    /**
     * @exception IllegalArgumentException if the callback already listens to another session
     */
    public synchronized void requestData(String key, CardCallback cb) throws ApiException {
        if (cb != null) {
            Invocable config = readConfig(key);
            // With no config nothing is registered or sent.
            if (config == null) {
                cb.dispatchString(key);
                return;
            } else if (ListenerRegistry.get(callbackHandle) == null) {
                synchronized (cb) {
                    if (cb.isEnabled() && cb.getSession() != this) {
                        throw new IllegalArgumentException("one listener cannot be used to listen two devices!");
                    }
                    cb.setSession(this);
                    cb.setEnabled(true);
                    cb.setName(name);
                }
                callbackHandle = ListenerRegistry.register(cb);
                // Stored before the request so onParcel can pass it to onConfig when the reply
                // arrives.
                cb.setConfig(config);
                deviceManager.addListener(name, cb);
                Parcel data = Parcel.obtain();
                try {
                    // Payload order is the key, then the card type.
                    data.writeByteArray(Encodings.toGbkBytes(key));
                    data.writeByteArray(Encodings.toGbkBytes(cardType));
                    deviceManager.request(name, 517, data, cb);
                } catch (ApiException e) {
                    synchronized (cb) {
                        cb.setEnabled(false);
                    }
                    unregisterCallback();
                    throw e;
                } finally {
                    data.recycle();
                }
            }
        }
    }
    
    /**
     * Returns false when the handle is already gone from the registry, so a second call does
     * nothing.
     */
    private synchronized boolean unregisterListener() {
        ParcelCallback listener = ListenerRegistry.unregister(listenerHandle);
        if (listener == null) {
            return false;
        } else {
            deviceManager.removeListener(name, listener);
        }
        return true;
    }
    
    private synchronized void unregisterCallback() {
        ParcelCallback listener = ListenerRegistry.unregister(callbackHandle);
        if (listener != null) {
            deviceManager.removeListener(name, listener);
        }
    }
    
    /**
     * One-shot receiver for requestData replies: it ignores replies for another card type,
     * otherwise it disables and unregisters itself and then calls onStatus for a non-zero status
     * or onConfig with the stored config for status 0.
     */
    public static abstract class CardCallback extends ParcelCallback {
        private Invocable config = null;
        private CardSession session = null;
        private boolean enabled;
        private byte[] data;

        void setSession(CardSession session) {
            this.session = session;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
        
        public boolean isEnabled() {
            return enabled;
        }

        public CardSession getSession() {
            return session;
        }
        
        @Override
        protected final void onParcel(Parcel p) {
            // Reply layout: an int status, a byte array only when the status is 0, then an
            // optional card type string.
            int status = p.readInt();
            byte[] result = null;
            if (status == 0) {
                result = p.createByteArray();
            }
            CardSession s = session;
            String name = null;
            if (p.dataAvail() > 0) {
                name = p.readString();
                if (name != null && !name.isEmpty()) {
                    // On this early return the callback stays enabled and registered.
                    if (!s.cardType.equals(name)) {
                        // 回调数据与请求数据不符
                        return;
                    }
                }
            }
            synchronized (this) {
                setEnabled(false);
            }
            // Unregistered before the handlers run, so a handler can call requestData again on the
            // same session.
            releaseSession(s);
            data = result;
            // For example status 3 calls onStatus(3) with getData() returning null, while status 0
            // stores the bytes and calls onConfig with the Invocable set by requestData.
            if (status != 0) {
                onStatus(status);
            } else {    
                onConfig(config);
            }
        }

        private void releaseSession(CardSession s) {
            if (s != null) {
                s.unregisterCallback();
            } 
        }
        
        @Override
        public void onStart() {
            // Uses the same lock as the enabled check in requestData.
            synchronized (this) {
                setEnabled(false);
            }
        }

        @Override
        public final int getType() {
            return 770;
        }
 
        public abstract void onStatus(int status);
        public abstract void onConfig(Invocable config);
        public abstract void onText(String text);

        protected final void setConfig(Invocable config) {
            this.config = config;            
        }

        /**
         * The reply's bytes, for onConfig to read; null after a reply with a non-zero status.
         */
        protected final byte[] getData() {
            return data;
        }
        
        /**
         * The key is delivered through post rather than by calling onText directly.
         */
        protected final void dispatchString(final String key) {
            post(new Runnable() {
                @Override
                public void run() { 
                    onText(key);
                }
            });
        } 
    }
    
    /**
     * One-shot receiver for startListening replies: a reply for another card type is ignored,
     * otherwise the listener disables and unregisters itself before calling onSuccess or onError.
     */
    public static abstract class CardStateListener extends ParcelCallback {
        private CardSession session;
        private boolean enabled;
        /**
         * Points at the reply currently being handled by onParcel.
         */
        Parcel reply;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
        
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        protected final void onParcel(Parcel p) {
            reply = p;
            // Reply layout: an int error; when it is 0, an int state and optionally a card type
            // string follow.
            int error = p.readInt();
            if (error == 0) {
                int state = p.readInt();
                String cardType = null;
                if (p.dataAvail() > 0) {
                    cardType = p.readString(); 
                    // On this early return the listener stays enabled and registered.
                    if (!cardType.equals(session.cardType)) {
                        return;
                    }
                }
                // release runs before the handler, so onSuccess or onError may call startListening
                // again.
                release();
                onSuccess(state);
            } else {
                release();
                onError(error);
            }
            reply = null;
        }

        /**
         * Clears enabled under the listener's lock, then removes the session's current listener
         * handle from the registry and the client.
         */
        private void release() {
            CardSession s = session;
            synchronized (this) {
                setEnabled(false);
            } 
            s.unregisterListener();
        }
        
        @Override
        public void onStart() {
            synchronized (this) {
                setEnabled(false);
            }
        }

        @Override
        public final int getType() {
            return 769;
        }    
        
        public CardSession getSession() {
            return session;
        }
        
        void setSession(CardSession session) {
            this.session = session;
        }
        
        public abstract void onSuccess(int state);
        public abstract void onError(int error);
    }
}
