/*
 * Carries a login name, password and login type for a login call. All three are Strings that stay
 * null until set.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class LoginRequestBean {

    private String loginName;
    /**
     * loginPwd keeps the password as plain text while the bean is alive.
     */
    private String loginPwd;
    private String loginType;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
