/*
 * Holds the answer to a CRM information request on top of BaseResponseBean: a shop code plus three
 * lists of card kinds, login entries and shop payment ways. Each setter keeps the given list
 * reference, so later changes to a list show through its getter.
 */
package com.pelribex.server.mobilephone.crm.bean;

import java.util.List;

public class CrmInforResponseBean extends BaseResponseBean {

    private String shopcode;
    /**
     * A list that was never set reads back as null, not as an empty list, so iterating over it
     * without a check throws.
     */
    private List<CardTypeBean> cardtype;
    private List<LoginInfoBean> loginInfoList;
    private List<PaywayBean> shopPayWayList;

    public void setShopcode(String shopcode) {
        this.shopcode = shopcode;
    }

    public List<CardTypeBean> getCardtype() {
        return cardtype;
    }

    public void setCardtype(List<CardTypeBean> cardtype) {
        this.cardtype = cardtype;
    }

    public List<LoginInfoBean> getLoginInfoList() {
        return loginInfoList;
    }

    public void setLoginInfoList(List<LoginInfoBean> loginInfoList) {
        this.loginInfoList = loginInfoList;
    }

    public List<PaywayBean> getShopPayWayList() {
        return shopPayWayList;
    }

    public void setShopPayWayList(List<PaywayBean> shopPayWayList) {
        this.shopPayWayList = shopPayWayList;
    }
}
