/*
 * Returns a card number and a card password from a card sale on top of BaseResponseBean, both
 * stored as Strings.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class SaleCardResponseBean extends BaseResponseBean {

    private String cardno;
    private String cardpwd;

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setCardpwd(String cardpwd) {
        this.cardpwd = cardpwd;
    }
}
