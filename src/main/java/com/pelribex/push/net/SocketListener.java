/*
 * Receives socket events after SocketClient has moved them onto its Handler's thread.
 */
package com.pelribex.push.net;

public interface SocketListener {

    void onOpen();

    void onMessage(String message);

    void onClose(int code, String reason, boolean remote);

    void onError();
}
