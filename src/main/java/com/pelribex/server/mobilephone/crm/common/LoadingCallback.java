package com.pelribex.server.mobilephone.crm.common;

/**
 * Outcome of a scan-to-pay order, reported by ScanCodeHelper: showLoading when the payer has
 * paid, hideLoading when the payer cancelled, onError when the order failed.
 */
public interface LoadingCallback {
    void showLoading();

    void hideLoading();

    void onError(String msg);
}
