/*
 * Carries a scan-code payment request: an order id, a pay type id, a bar code, an amount, a
 * discount amount and a store id.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class ScanCodeRequestBean {

    private String orderid;
    /**
     * paytypeid is an int and the amounts are doubles, so unset values read as 0 and 0.0 rather
     * than null; ScanCodeStatusRequestBean keeps its paytypeid as a String instead.
     */
    private int paytypeid;
    private String barCode;
    private double money;
    private double dismoney;
    private String storeid;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getPaytypeid() {
        return paytypeid;
    }

    public void setPaytypeid(int paytypeid) {
        this.paytypeid = paytypeid;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setDismoney(double dismoney) {
        this.dismoney = dismoney;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }
}
