/*
 * Keeps a WebSocket connection to the push server alive and routes its traffic. start queues a
 * reconnect task and launches a poller thread; every reconnectDelay, the poller hands at most one
 * queued task to the Handler. That task builds a SocketClient for serverUrl plus a fixed path and
 * connects it. Socket events come back through SocketListener: an open clears the queue and
 * notifies ConnectionCallback, messages go to MessageCodec, and a non-normal close while running
 * queues another attempt. Clearing running ends reconnection and the poller loop.
 */
package com.pelribex.push.net;

import android.content.Context;
import android.os.Handler;

import com.pelribex.push.PushLogger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 负责推送连接的建立和关闭,接收服务器发来的消息
 *
 */
public class PushConnection implements SocketListener {

    private final String tag = "PushService-Connect";

    private SocketClient socket;

    /**
     * Passed to setConnectionLostTimeout on each new socket.
     */
    private final int connectTimeout = 8 * 1000;

    /**
     * Also the poller's sleep between polls, so queued attempts run about ten seconds apart.
     */
    private final int reconnectDelay = 10 * 1000;//重连间隔时间
    /**
     * Concurrent because the poller thread polls it while the handler thread offers and clears it.
     */
    private Queue<Runnable> pendingTasks;

    private ConnectionCallback callback;

    private Context context;

    /**
     * Volatile because the poller thread reads it while other threads write it.
     */
    private volatile boolean running;

    private Handler handler;

    private MessageCodec codec;

    private String serverUrl;

    public interface ConnectionCallback {
        void onConnected();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * The codec is created in the constructor, and the listener is stored on the codec, not here.
     */
    public void setMessageListener(MessageCodec.MessageListener listener) {
        this.codec.setListener(listener);
    }

    public PushConnection(Context context, Handler handler, ConnectionCallback callback) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
        this.pendingTasks = new ConcurrentLinkedQueue<>();
        this.running = true;
        this.codec = new MessageCodec();
    }

    /**
     * 安排首次连接并启动任务轮询线程
     */
    public void start() {
        // The first task is queued before the poller starts, so the poller posts it on its first
        // pass without waiting.
        scheduleReconnect();
        new QueuePoller().start();
    }

    private class QueuePoller extends Thread {
        @Override
        public void run() {
            // The loop ends only after running turns false and the current sleep finishes, up to
            // reconnectDelay later; an interrupt is printed and the loop goes on.
            while (running) {
                try {
                    Runnable runnable = pendingTasks.poll();
                    if (runnable != null) {
                        // Tasks run on the handler's thread, not this one, so sockets are created
                        // and connected there.
                        handler.post(runnable);
                    }
                    sleep(reconnectDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送登记消息
     */
    public void register(String equId, String equDesp) {
        String request = codec.buildRegisterRequest(equId, equDesp);
        PushLogger.getInstance().log(context, "send-regist", request);
        send(request);
    }

    /**
     * 发送消息回执
     */
    public void acknowledgeReceive(String pushActionId) {
        String reply = codec.buildReceiveReply(pushActionId);
        PushLogger.getInstance().log(context, "send-receive_response", reply);
        send(reply);
    }

    /**
     * Only closes the socket. The resulting onClose still uses running to decide on a reconnect,
     * so callers clear running first to stay closed.
     */
    public void disconnect() {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Messages are dropped, not queued, when there is no socket or isOpen() returns false; send
     * exceptions are swallowed.
     */
    public void send(String message) {
        if (socket != null
                && socket.isOpen()) {
            try {
                socket.send(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*******************************************
     ************* SocketListener *************
     *******************************************/

    @Override
    public void onOpen() {
        PushLogger.getInstance().log(context, "onOpen", "");
        // Drops any pending attempt so a live connection is not replaced.
        pendingTasks.clear();
        if (callback != null) {
            callback.onConnected();
        }
    }

    @Override
    public void onMessage(String message) {
        PushLogger.getInstance().log(context, "onMessage", message);
        codec.dispatchMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // The closed socket is discarded, so later sends are dropped and scheduleReconnect no
        // longer sees an open socket.
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (running) {
            // Example: code 1000 logs a normal close and queues nothing, so a normal close ends
            // reconnection. Code -1 with ENETUNREACH, or any other code, queues another attempt.
            if (code == 1000) {// 1000 正常关闭
                PushLogger.getInstance().log(context, "onClose", "CloseFrame.NORMAL");
            } else {
                if (code == -1 && reason != null && reason.contains("ENETUNREACH")) {// 无线断开时
                    PushLogger.getInstance().log(context, "onClose", "network is unreachable");
                    scheduleReconnect();
                } else {
                    PushLogger.getInstance().log(context, "onClose", "timeout or other error");
                    scheduleReconnect();
                }
            }
        }
    }

    /**
     * Keeps at most one ReconnectTask queued: it skips when one is already waiting or when
     * socket.isOpen() is true, and clears a longer queue before adding.
     */
    private void scheduleReconnect() {
        if (pendingTasks.size() == 1 || (socket != null && socket.isOpen())) {
            return;
        } else if (pendingTasks.size() > 1) {
            pendingTasks.clear();
        }
        pendingTasks.offer(new ReconnectTask());
    }

    /**
     * 重新连接任务，每隔一段时间便执行一次
     *
     */
    private class ReconnectTask implements Runnable {

        @Override
        public void run() {
            // Each run creates a new client in the socket field before connecting it.
            createClient();
            connectClient();
        }
    }

    /**
     * Does nothing; retries are driven only by onClose.
     */
    @Override
    public void onError() {

    }

    private void createClient() {
        try {
            // The fixed path is appended to serverUrl exactly as given, so serverUrl must already
            // hold the scheme and host.
            String urlStr = serverUrl + "/tcsl/corppushcenter/login.push";
            socket = new SocketClient(new URI(urlStr));
            PushLogger.getInstance().log(context, "createNewClient", urlStr);
            socket.setConnectionLostTimeout(connectTimeout);
            socket.setListener(this);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * When connect() throws, the socket is discarded so the next ReconnectTask creates a new one. This
     * path queues no further attempt itself.
     */
    private void connectClient() {
        if (socket != null && !socket.isOpen()) {
            try {
                socket.connect();
            } catch (Exception e) {
                socket.close();
                socket = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears running without closing the socket.
     */
    public void stop() {
        running = false;
    }

}
