/*
 * Holds one card kind as a display name paired with its cardKindId, both Strings that stay null
 * until set; CrmInforResponseBean carries a list of these.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class CardTypeBean {

    private String kindName;
    private String cardKindId;

    public String getKindName() {
        return kindName;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    public String getCardKindId() {
        return cardKindId;
    }

    public void setCardKindId(String cardKindId) {
        this.cardKindId = cardKindId;
    }
}
