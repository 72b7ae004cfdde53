// Stand-in for the iBoxPay cashbox SDK's receipt preferences (no registry serves it).
package com.iboxpay.cashbox.minisdk.model;

public class PrintPreference {
    private String orderTitle;

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }
}
