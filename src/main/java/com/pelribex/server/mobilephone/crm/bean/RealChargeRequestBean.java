/*
 * Carries the second step of a charge as three Strings: a serial number, a pay id and a state.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class RealChargeRequestBean {

    private String serialNo;
    private String payId;
    private String state;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getState() {
        // state is free text; nothing in this class limits it to a fixed set of values.
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
