/*
 * Builds a fixed payment-status response that wraps one PayResultBean as its data.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.PayResultBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeStatusResponseBean;

public class ScanCodeStatusDemo {
    public static ScanCodeStatusResponseBean getScanCodeStatusResponseBean(){
        ScanCodeStatusResponseBean responseBean = new ScanCodeStatusResponseBean();
        PayResultBean payResultBean = new PayResultBean();
        payResultBean.setAttach("15800000000");
        payResultBean.setMdiscount("1");
        // The return code and trade state are both "0" and the message is empty; the total money
        // is "12", and the attach field carries a mobile-number string.
        payResultBean.setRet_code("0");
        payResultBean.setTime_end("20170217");//支付结束时间
        payResultBean.setRet_msg("");//支付返回消息
        payResultBean.setTotal_money("12");
        payResultBean.setTrade_state("0");
        payResultBean.setTransaction_id("983215712587638911561");
        responseBean.setData(payResultBean);

        return responseBean;
    }
}
