/*
 * Holds the result of a login on top of BaseResponseBean: the login id and name, a mac value, an
 * mcid and a sub-shop name. Each is stored as a String.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class LoginResponseBean extends BaseResponseBean {

    private String loginId;
    private String loginName;
    /**
     * mac is kept as the String it is given; nothing in this class computes or checks it.
     */
    private String mac;
    private String mcid;
    private String subShopName;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMcid() {
        return mcid;
    }

    public String getSubShopName() {
        return subShopName;
    }

    public void setSubShopName(String subShopName) {
        this.subShopName = subShopName;
    }
}
