/*
 * Builds a fixed login response; its login id "3590" matches the second operator in CrmInforDemo
 * and the consume demo's operation id.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.LoginResponseBean;

public class LoginDemo {

    public static LoginResponseBean getLoginBean(){
        LoginResponseBean bean = new LoginResponseBean();
        bean.setLoginId("3590");
        bean.setLoginName("demouser");
        bean.setSubShopName("示例商贸测试门店");
        bean.setMac("1797266");
        return bean;
    }

}
