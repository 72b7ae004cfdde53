/*
 * Builds a fixed consume result whose operation id matches the login demo's id and whose remaining
 * balance matches the recharge demo's.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.ConsumeResponseBean;

public class ConsumeDemo {

    public static ConsumeResponseBean getConsumeBean(){
        ConsumeResponseBean bean = new ConsumeResponseBean();
        bean.setOperationId("3590");
        bean.setSerialNo("YY135780001545");
        bean.setLeftMoney("22050.5");
        bean.setLeftScore("166");

        return bean;
    }

}
