/*
 * Holds a shift's work totals: counts and amounts for card sales, charges, consumes, exchanges,
 * coupons and scores, plus a list of ChargePayBean lines in chargePay. Every total is a String
 * held exactly as set, so nothing here adds, rounds or checks the totals against each other.
 */
package com.pelribex.server.mobilephone.crm.bean;

import java.util.List;

public class WorkCountBean {

    /**
     * Counts such as saleCardCount and amounts such as chargeMoney share the String type. A field
     * that was never set reads back as null, not zero, so code that prints or sums them has to
     * handle that case.
     */
    private String saleCardCount;
    private String chargeCount;
    /**
     * chargeMoney and realChargeMoney are separate totals; nothing in this class derives one from
     * the other.
     */
    private String chargeMoney;
    private String realChargeMoney;
    private String realMoney;
    private String exchangeMoney;
    private String ticketMoney;
    private String allScore;
    private String billMoney;
    private String canChargeCount;
    private String canChargeMoney;
    private String canConsumeCount;
    private String canConsumeMoney;
    /**
     * consumeTime is a String like the amounts; this class neither parses nor formats it.
     */
    private String consumeTime;
    private String exchangeCount;
    /**
     * KPMoney, TKMoney and YEQLMoney start with two or more capitals, so their setters are
     * setKPMoney and so on, and JavaBeans naming keeps such property names uppercase.
     */
    private String KPMoney;
    private String operationMoney;
    private String perMoney;
    private String trueMoney;
    private String TKMoney;
    private String useScore;
    private String YEQLMoney;
    /**
     * chargePay keeps the list the caller passed in, not a copy. getChargePay returns that same
     * list, so adding or removing entries through either reference changes what this bean holds.
     */
    private List<ChargePayBean> chargePay;

    public String getSaleCardCount() {
        return saleCardCount;
    }

    public void setSaleCardCount(String saleCardCount) {
        this.saleCardCount = saleCardCount;
    }

    public void setChargeCount(String chargeCount) {
        this.chargeCount = chargeCount;
    }

    public String getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(String chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public String getRealChargeMoney() {
        return realChargeMoney;
    }

    public void setRealChargeMoney(String realChargeMoney) {
        this.realChargeMoney = realChargeMoney;
    }

    public String getRealMoney() {
        return realMoney;
    }

    public void setRealMoney(String realMoney) {
        this.realMoney = realMoney;
    }

    public String getExchangeMoney() {
        return exchangeMoney;
    }

    public void setExchangeMoney(String exchangeMoney) {
        this.exchangeMoney = exchangeMoney;
    }

    public String getTicketMoney() {
        return ticketMoney;
    }

    public void setTicketMoney(String ticketMoney) {
        this.ticketMoney = ticketMoney;
    }

    public void setAllScore(String allScore) {
        this.allScore = allScore;
    }

    public void setBillMoney(String billMoney) {
        this.billMoney = billMoney;
    }

    public void setCanChargeCount(String canChargeCount) {
        this.canChargeCount = canChargeCount;
    }

    public void setCanChargeMoney(String canChargeMoney) {
        this.canChargeMoney = canChargeMoney;
    }

    public void setCanConsumeCount(String canConsumeCount) {
        this.canConsumeCount = canConsumeCount;
    }

    public void setCanConsumeMoney(String canConsumeMoney) {
        this.canConsumeMoney = canConsumeMoney;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }

    public void setExchangeCount(String exchangeCount) {
        this.exchangeCount = exchangeCount;
    }

    public void setKPMoney(String KPMoney) {
        this.KPMoney = KPMoney;
    }

    public String getOperationMoney() {
        return operationMoney;
    }

    public void setOperationMoney(String operationMoney) {
        this.operationMoney = operationMoney;
    }

    public void setPerMoney(String perMoney) {
        this.perMoney = perMoney;
    }

    public String getTrueMoney() {
        return trueMoney;
    }

    public void setTrueMoney(String trueMoney) {
        this.trueMoney = trueMoney;
    }

    public void setTKMoney(String TKMoney) {
        this.TKMoney = TKMoney;
    }

    public void setUseScore(String useScore) {
        this.useScore = useScore;
    }

    public void setYEQLMoney(String YEQLMoney) {
        this.YEQLMoney = YEQLMoney;
    }

    public List<ChargePayBean> getChargePay() {
        return chargePay;
    }

    public void setChargePay(List<ChargePayBean> chargePay) {
        this.chargePay = chargePay;
    }
}
