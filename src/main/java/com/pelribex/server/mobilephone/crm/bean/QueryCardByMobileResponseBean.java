/*
 * Returns a list of CardBean entries on top of BaseResponseBean; the list is kept by reference and
 * reads back null if never set.
 */
package com.pelribex.server.mobilephone.crm.bean;

import java.util.List;

public class QueryCardByMobileResponseBean extends BaseResponseBean {

    private List<CardBean> cardsimInfo;

    public List<CardBean> getCardsimInfo() {
        return cardsimInfo;
    }

    public void setCardsimInfo(List<CardBean> cardsimInfo) {
        this.cardsimInfo = cardsimInfo;
    }
}
