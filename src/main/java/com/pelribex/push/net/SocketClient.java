/*
 * Extends the Java-WebSocket client. Its callbacks, which arrive on the library's own threads, are
 * repackaged as Handler messages and replayed to a SocketListener on the thread that built the
 * client. Open, message, close and error each map to one message code, and close details travel in
 * a Bundle.
 */
package com.pelribex.push.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * SocketClient:把WebSocket事件转到Handler所在线程，再交给SocketListener处理
 *
 */
public class SocketClient extends WebSocketClient implements Handler.Callback {

    private final String tag = "PushService--Socket";

    private final int MSG_OPEN = 1;
    private final int MSG_MESSAGE = 2;
    private final int MSG_CLOSE = 3;
    private final int MSG_ERROR = 4;

    private SocketListener listener;
    private Handler handler;

    public SocketClient(URI serverUri) {
        super(serverUri);
        // Handler(Callback) binds to the constructing thread's Looper, so the client must be
        // created on a thread that has a Looper.
        handler = new Handler(this);
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        handler.sendEmptyMessage(MSG_OPEN);
    }

    @Override
    public void onMessage(String message) {
        Message msg = new Message();
        msg.what = MSG_MESSAGE;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // The switch has only a default branch, so every close code is forwarded.
        switch (code) {
            default:
                Message msg = new Message();
                msg.what = MSG_CLOSE;

                Bundle b = new Bundle();
                b.putInt("code", code);
                b.putString("reason", reason);
                b.putBoolean("remote", remote);

                msg.obj = b;

                handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Exception ex) {
        // The exception itself is not forwarded; the listener only learns that an error happened.
        if (ex != null) {
            ex.printStackTrace();
        }
        handler.sendEmptyMessage(MSG_ERROR);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // With no listener set, each event is consumed and dropped.
        switch (msg.what) {
            case MSG_OPEN:
                if (listener != null) {
                    listener.onOpen();
                }
                break;
            case MSG_MESSAGE:
                if (listener != null) {
                    listener.onMessage((String) msg.obj);
                }
                break;
            case MSG_CLOSE:
                if (listener != null) {
                    Bundle b = (Bundle) msg.obj;
                    listener.onClose(b.getInt("code"), b.getString("reason"), b.getBoolean("remote"));
                }
                break;
            case MSG_ERROR:
                if (listener != null) {
                    listener.onError();
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

}
