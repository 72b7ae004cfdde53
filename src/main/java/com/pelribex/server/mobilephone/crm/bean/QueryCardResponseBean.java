/*
 * Returns a list of CardDetailBean entries on top of BaseResponseBean; the setter keeps the
 * caller's list itself, so edits to it show through getCardInfoList.
 */
package com.pelribex.server.mobilephone.crm.bean;

import java.util.List;

public class QueryCardResponseBean extends BaseResponseBean {

    private List<CardDetailBean> cardInfoList;

    public List<CardDetailBean> getCardInfoList() {
        return cardInfoList;
    }

    public void setCardInfoList(List<CardDetailBean> cardInfoList) {
        this.cardInfoList = cardInfoList;
    }
}
