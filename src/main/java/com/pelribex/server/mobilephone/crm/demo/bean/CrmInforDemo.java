/*
 * Builds the fixed store-setup response: a shop code, four card kinds, two operator logins with
 * their operation permissions, and seven payment ways, each with a dictionary id. The class
 * extends BaseResponseBean but is used only through its static method.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.AuthBean;
import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.bean.CardTypeBean;
import com.pelribex.server.mobilephone.crm.bean.CrmInforResponseBean;
import com.pelribex.server.mobilephone.crm.bean.LoginInfoBean;
import com.pelribex.server.mobilephone.crm.bean.PaywayBean;

import java.util.ArrayList;
import java.util.List;

public class CrmInforDemo extends BaseResponseBean {

    public static CrmInforResponseBean getCrmInforBean() {
        CrmInforResponseBean bean = new CrmInforResponseBean();

        bean.setShopcode("1001");
        // Card kind ids run from "0" to "3" in list order.
        List<CardTypeBean> cardTypeBeanList = new ArrayList<>();
        bean.setCardtype(cardTypeBeanList);
        CardTypeBean cardTypeBean = new CardTypeBean();
        cardTypeBean.setKindName("普通卡");
        cardTypeBean.setCardKindId("0");
        cardTypeBeanList.add(cardTypeBean);

        cardTypeBean = new CardTypeBean();
        cardTypeBean.setKindName("金卡");
        cardTypeBean.setCardKindId("1");
        cardTypeBeanList.add(cardTypeBean);

        cardTypeBean = new CardTypeBean();
        cardTypeBean.setKindName("钻石卡");
        cardTypeBean.setCardKindId("2");
        cardTypeBeanList.add(cardTypeBean);

        cardTypeBean = new CardTypeBean();
        cardTypeBean.setKindName("VIP卡");
        cardTypeBean.setCardKindId("3");
        cardTypeBeanList.add(cardTypeBean);

        List<LoginInfoBean> loginInfoBeanList = new ArrayList<>();
        bean.setLoginInfoList(loginInfoBeanList);

        // The first operator gets an AuthBean with no permission fields set, while the second has
        // consume, recharge and saleCard all set to "1".
        LoginInfoBean loginInfoBean1 = new LoginInfoBean();
        loginInfoBean1.setLoginCode("aaaa");
        loginInfoBean1.setLoginId("2121");
        loginInfoBean1.setLoginName("sampleuser");
        loginInfoBean1.setOperationAuths(new AuthBean());
        loginInfoBeanList.add(loginInfoBean1);

        LoginInfoBean loginInfoBean2 = new LoginInfoBean();
        loginInfoBean2.setLoginCode("bbbb");
        // Login id "3590" is the same id that LoginDemo returns, so the login demo's user
        // corresponds to this second entry.
        loginInfoBean2.setLoginId("3590");
        loginInfoBean2.setLoginName("demouser");
        AuthBean authBean = new AuthBean();
        authBean.setConsume("1");
        authBean.setRecharge("1");
        authBean.setSaleCard("1");
        loginInfoBean2.setOperationAuths(authBean);
        loginInfoBeanList.add(loginInfoBean2);

        List<PaywayBean> paywayBeanList = new ArrayList<>();
        bean.setShopPayWayList(paywayBeanList);
        // One variable is reused for every payment way, and a new object is created before each
        // add, so the list holds seven distinct entries.
        PaywayBean paywayBean;

        paywayBean = new PaywayBean();
        paywayBean.setDicName("现金");
        // These dictionary ids are reused as the ids in WorkCountDemo's charge-pay breakdown,
        // which covers five of these seven ways.
        paywayBean.setDictId("10401");
        paywayBeanList.add(paywayBean);

        paywayBean = new PaywayBean();
        paywayBean.setDicName("银行卡");
        paywayBean.setDictId("10405");
        paywayBeanList.add(paywayBean);

        paywayBean = new PaywayBean();
        paywayBean.setDicName("支付宝");
        paywayBean.setDictId("10425");
        paywayBeanList.add(paywayBean);

        paywayBean = new PaywayBean();
        paywayBean.setDicName("微信");
        paywayBean.setDictId("10420");
        paywayBeanList.add(paywayBean);

        paywayBean = new PaywayBean();
        paywayBean.setDicName("支票");
        paywayBean.setDictId("10410");
        paywayBeanList.add(paywayBean);


        paywayBean = new PaywayBean();
        paywayBean.setDicName("其他");
        paywayBean.setDictId("10415");
        paywayBeanList.add(paywayBean);


        paywayBean = new PaywayBean();
        paywayBean.setDicName("闪惠");
        paywayBean.setDictId("10430");
        paywayBeanList.add(paywayBean);
        return bean;
    }

}
