/*
 * Carries an openId and an apptype for looking up cards, both Strings held as given and null until
 * set.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class QueryCardByMobileRequestBean {

    private String openId;
    private String apptype;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }
}
