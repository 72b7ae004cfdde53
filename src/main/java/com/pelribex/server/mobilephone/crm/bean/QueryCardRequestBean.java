/*
 * Carries a card number and a needpwd value for a card query, both Strings held as given and null
 * until set.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class QueryCardRequestBean {

    private String cardno;
    private String needpwd;

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setNeedpwd(String needpwd) {
        this.needpwd = needpwd;
    }
}
