/*
 * Asks for the status of a scan-code payment by order id, pay type id and store id. All three are
 * Strings, including paytypeid, which ScanCodeRequestBean holds as an int.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class ScanCodeStatusRequestBean {

    private String orderid;
    private String paytypeid;
    private String storeid;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPaytypeid() {
        return paytypeid;
    }

    public void setPaytypeid(String paytypeid) {
        this.paytypeid = paytypeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }
}
