/*
 * Builds a fixed response for the payment-request call whose data is only a success message
 * string.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.ScanCodeResponseBean;

/**
 * Demo 数据
 */
public class ScanCodeDemo {
    public static ScanCodeResponseBean getScanCodeResponseBean() {
        ScanCodeResponseBean bean = new ScanCodeResponseBean();
        bean.setData("调用支付请求接口成功");
        return bean;
    }
}
