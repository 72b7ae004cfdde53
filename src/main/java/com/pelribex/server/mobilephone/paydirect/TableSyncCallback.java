/*
 * Receives a table sync result: the server time or the error text.
 */
package com.pelribex.server.mobilephone.paydirect;

public interface TableSyncCallback {

    void onSuccess(String serverTime);

    void onError(String error);
}
