/*
 * Returns a PayResultBean in its data field on top of BaseResponseBean; the getter hands back the
 * same object that was set.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class ScanCodeStatusResponseBean extends BaseResponseBean {

    private PayResultBean data;

    public PayResultBean getData() {
        return data;
    }

    public void setData(PayResultBean data) {
        this.data = data;
    }
}
