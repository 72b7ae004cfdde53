/*
 * Describes one coupon: its number, name, face value, buy price, limit amount, kind, use flag and
 * a begin and end time, each stored as a String exactly as set.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class CouponBean {

    private String ticketNo;
    private String ticketName;
    private String ticketMoney;
    private String buyPrice;
    private String limitMoney;
    private String kindID;
    private String iUseFlg;
    /**
     * The begin and end times are plain Strings with no parsing, so any comparison against the
     * current time or against each other happens outside this class.
     */
    private String ticketBeginTime;
    private String ticketEndTime;

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public String getTicketName() {
        return ticketName;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public String getTicketMoney() {
        return ticketMoney;
    }

    public void setTicketMoney(String ticketMoney) {
        this.ticketMoney = ticketMoney;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getLimitMoney() {
        return limitMoney;
    }

    public void setLimitMoney(String limitMoney) {
        this.limitMoney = limitMoney;
    }

    public void setKindID(String kindID) {
        this.kindID = kindID;
    }

    /**
     * The accessor names keep the lowercase i right after get/set to match the field. Keep the
     * field and both methods in step on any rename, since bean property lookup goes by the method
     * names.
     */
    public String getiUseFlg() {
        return iUseFlg;
    }

    public void setiUseFlg(String iUseFlg) {
        this.iUseFlg = iUseFlg;
    }

    public String getTicketBeginTime() {
        return ticketBeginTime;
    }

    public void setTicketBeginTime(String ticketBeginTime) {
        this.ticketBeginTime = ticketBeginTime;
    }

    public String getTicketEndTime() {
        return ticketEndTime;
    }

    public void setTicketEndTime(String ticketEndTime) {
        this.ticketEndTime = ticketEndTime;
    }
}
