/*
 * Builds a fixed sold-card response that holds a 16-digit card number and a 32-character
 * hexadecimal password string.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.bean.SaleCardResponseBean;

public class SaleCardDemo extends BaseResponseBean {

    public static SaleCardResponseBean getSaleCardBean(){
        SaleCardResponseBean bean = new SaleCardResponseBean();
        bean.setCardno("6216090900001818");
        bean.setCardpwd("96e79218965eb72c92a549dd5a330112");

        return bean;
    }

}
