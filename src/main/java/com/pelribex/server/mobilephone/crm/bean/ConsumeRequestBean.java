/*
 * Carries the input for a member consume call: the card number and password, the amounts, the
 * coupon numbers, and several flag, area and serial fields. Every field is a String that stays
 * null until its setter is called, and no setter checks or converts its value.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class ConsumeRequestBean {

    private String cardNo;
    /**
     * cardPwd keeps the card password as plain String text for as long as the bean is alive.
     */
    private String cardPwd;
    /**
     * trueMoney and money are two distinct amounts kept side by side; nothing in this class
     * relates one to the other.
     */
    private String trueMoney;
    private String money;
    private String canscoreMoney;
    private String moneyforscore;
    /**
     * ticketNoLst is a single String rather than a list, so several coupon numbers have to share
     * that one value.
     */
    private String ticketNoLst;
    private String isprepareFlg;
    private String operationeareaType;
    private String operationeareaContent;
    /**
     * paySerialNo and businessNo are separate identifiers; setting one leaves the other untouched.
     */
    private String paySerialNo;
    private String businessNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardPwd() {
        return cardPwd;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    public String getTrueMoney() {
        return trueMoney;
    }

    public void setTrueMoney(String trueMoney) {
        this.trueMoney = trueMoney;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setCanscoreMoney(String canscoreMoney) {
        this.canscoreMoney = canscoreMoney;
    }

    public void setMoneyforscore(String moneyforscore) {
        this.moneyforscore = moneyforscore;
    }

    public void setTicketNoLst(String ticketNoLst) {
        this.ticketNoLst = ticketNoLst;
    }

    public void setIsprepareFlg(String isprepareFlg) {
        this.isprepareFlg = isprepareFlg;
    }

    public void setOperationeareaType(String operationeareaType) {
        this.operationeareaType = operationeareaType;
    }

    public void setOperationeareaContent(String operationeareaContent) {
        this.operationeareaContent = operationeareaContent;
    }

    public String getPaySerialNo() {
        return paySerialNo;
    }

    public void setPaySerialNo(String paySerialNo) {
        this.paySerialNo = paySerialNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }
}
