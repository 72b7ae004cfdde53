package com.pelribex.server.mobilephone.crm.data;

/**
 * Whether the CRM screens run in proxy mode, opened from the table board for the waiter's own
 * CRM login: no consume entry, no merchant lines on receipts.
 */
public class FeatureFlags {

    private static final FeatureFlags instance = new FeatureFlags();

    private boolean proxyMode;

    public static FeatureFlags getInstance() {
        return instance;
    }

    public void reset() {
        proxyMode = false;
    }

    public void setProxyMode(boolean proxyMode) {
        this.proxyMode = proxyMode;
    }

    public boolean isProxyMode() {
        return proxyMode;
    }

    /** Receipts leave out the merchant name and terminal in proxy mode. */
    public boolean hidesMerchantInfo() {
        return proxyMode;
    }
}
