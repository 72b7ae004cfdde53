/*
 * Builds a fixed shift-handover summary with totals for charges, consumption, card sales, scores
 * and coupons, plus a breakdown of charge money by payment way.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.ChargePayBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountResponseBean;

import java.util.ArrayList;
import java.util.List;

public class WorkCountDemo {

    public static WorkCountResponseBean getWorkCountBean(){
        WorkCountResponseBean bean = new WorkCountResponseBean();

        // Every figure is passed as a string.
        WorkCountBean data = new WorkCountBean();
        bean.setData(data);
        data.setAllScore("1823");
        data.setBillMoney("284");
        data.setCanChargeCount("5");
        data.setCanChargeMoney("66");
        data.setCanConsumeCount("10");
        data.setCanConsumeMoney("108");
        data.setChargeCount("18");
        // 550 equals the sum of the breakdown amounts below: 100 + 200 + 50 + 120 + 80.
        data.setChargeMoney("550");
        data.setConsumeTime("55");
        data.setExchangeCount("5");
        data.setKPMoney("100");
        // Same figure as canConsumeMoney above.
        data.setOperationMoney("108");
        data.setPerMoney("124");
        data.setRealMoney("522");
        data.setRealChargeMoney("1220");
        data.setSaleCardCount("66");
        data.setTicketMoney("88");
        data.setTrueMoney("199");
        data.setTKMoney("20");
        data.setUseScore("682");
        data.setYEQLMoney("64");
        data.setExchangeMoney("126");
        // The breakdown ids reuse the payment-way dictionary ids from CrmInforDemo; ids 10420 and
        // 10425 have no entry here.
        List<ChargePayBean> chargePay = new ArrayList<>();
        data.setChargePay(chargePay);
        // One variable is reassigned for each entry, and a new object is created before each add,
        // so the five entries stay distinct.
        ChargePayBean chargePayBean = null;

        chargePayBean = new ChargePayBean();
        chargePayBean.setId("10401");
        chargePayBean.setName("现金");
        chargePayBean.setSumCount("15");
        chargePayBean.setSumMoney("100");
        chargePay.add(chargePayBean);

        chargePayBean = new ChargePayBean();
        chargePayBean.setId("10405");
        chargePayBean.setName("银行卡");
        chargePayBean.setSumCount("7");
        chargePayBean.setSumMoney("200");
        chargePay.add(chargePayBean);

        chargePayBean = new ChargePayBean();
        chargePayBean.setId("10410");
        chargePayBean.setName("支票");
        chargePayBean.setSumCount("1");
        chargePayBean.setSumMoney("50");
        chargePay.add(chargePayBean);

        chargePayBean = new ChargePayBean();
        chargePayBean.setId("10415");
        chargePayBean.setName("其他");
        chargePayBean.setSumCount("6");
        chargePayBean.setSumMoney("120");
        chargePay.add(chargePayBean);

        chargePayBean = new ChargePayBean();
        chargePayBean.setId("10430");
        chargePayBean.setName("闪惠");
        chargePayBean.setSumCount("10");
        chargePayBean.setSumMoney("80");
        chargePay.add(chargePayBean);

        return bean;
    }

}
