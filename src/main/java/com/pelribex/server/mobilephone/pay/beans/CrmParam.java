/*
 * Carries the settings the member web page needs: app id, base URL, company, shop, terminal code
 * and card number. The class has setters only, and nothing in it reads the fields back.
 */
package com.pelribex.server.mobilephone.pay.beans;

/** The CRM7 settings handed to the member web page (setData). */
public class CrmParam {
    private String appId;
    private String baseUrl;
    private String companyId;
    private String shopId;
    private String terminalCode;
    private String cardNo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setTerminalCode(String terminalCode) {
        this.terminalCode = terminalCode;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
