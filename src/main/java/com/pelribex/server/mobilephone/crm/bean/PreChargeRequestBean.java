/*
 * Carries the first step of a charge: a card number, a pay way, two amounts (money and trueMoney)
 * and a recharge area type and content. Each is a String set by the caller.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class PreChargeRequestBean {

    private String cardNo;
    private String payWay;
    /**
     * money and trueMoney are separate values; nothing here checks that they agree or are numeric,
     * so a null or malformed amount reaches whatever reads them.
     */
    private String money;
    private String trueMoney;
    private String rechargeareaType;
    private String rechargeareaContent;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTrueMoney() {
        return trueMoney;
    }

    public void setTrueMoney(String trueMoney) {
        this.trueMoney = trueMoney;
    }

    public void setRechargeareaType(String rechargeareaType) {
        this.rechargeareaType = rechargeareaType;
    }

    public void setRechargeareaContent(String rechargeareaContent) {
        this.rechargeareaContent = rechargeareaContent;
    }
}
