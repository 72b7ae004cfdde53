/*
 * Holds three operator permissions as plain strings with getters and setters: consuming from a
 * card, recharging it and selling cards.
 */
package com.pelribex.server.mobilephone.crm.bean;

/**
 * An operator's permissions: "1" allows.
 */
public class AuthBean {

    /**
     * Each field stays null until its setter runs.
     */
    private String consume;
    private String recharge;
    private String saleCard;

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getRecharge() {
        return recharge;
    }

    public void setRecharge(String recharge) {
        this.recharge = recharge;
    }

    public String getSaleCard() {
        return saleCard;
    }

    public void setSaleCard(String saleCard) {
        this.saleCard = saleCard;
    }
}
