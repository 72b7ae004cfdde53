/*
 * Single-method callback that passes a text message to whatever displays it.
 */
package com.pelribex.server.mobilephone.addorder;

public interface MessageListener {
    void showMessage(String message);
}
