/*
 * Describes one login entry in CrmInforResponseBean's list: a loginCode, loginId and loginName,
 * plus an AuthBean held in operationAuths.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class LoginInfoBean {

    private String loginCode;
    private String loginId;
    private String loginName;
    /**
     * getOperationAuths returns the same AuthBean object that was set, so changes made through it
     * affect this entry.
     */
    private AuthBean operationAuths;

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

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

    public AuthBean getOperationAuths() {
        return operationAuths;
    }

    public void setOperationAuths(AuthBean operationAuths) {
        this.operationAuths = operationAuths;
    }
}
