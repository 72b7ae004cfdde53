/*
 * Builds a fixed list of four member cards for a lookup by mobile number, each with a card number,
 * kind name, mobile, name and sex.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.bean.CardBean;
import com.pelribex.server.mobilephone.crm.bean.QueryCardByMobileResponseBean;

import java.util.ArrayList;
import java.util.List;

public class QueryCardByMobileDemo extends BaseResponseBean {

    public static QueryCardByMobileResponseBean getQueryCardByMobileBean(){
        QueryCardByMobileResponseBean bean = new QueryCardByMobileResponseBean();

        List<CardBean> cardBeanList = new ArrayList<>();
        bean.setCardsimInfo(cardBeanList);

        CardBean cardBean = null;
        cardBean = new CardBean();
        // Each card is added to the list before its fields are set; ArrayList.add stores the
        // reference, so setting fields after the add still changes the listed card.
        cardBeanList.add(cardBean);
        // Card numbers are 16-digit strings.
        cardBean.setCardNo("6216000048541205");
        cardBean.setKindName("普通卡");
        cardBean.setMobile("13800000001");
        cardBean.setName("普通卡_");
        // Sex uses the strings "MALE" and "FEMALE", with two cards of each.
        cardBean.setSex("MALE");

        cardBean = new CardBean();
        cardBeanList.add(cardBean);
        cardBean.setCardNo("6216003247215445");
        cardBean.setKindName("金卡");
        cardBean.setMobile("13800000002");
        cardBean.setName("金卡_");
        cardBean.setSex("MALE");

        cardBean = new CardBean();
        cardBeanList.add(cardBean);
        cardBean.setCardNo("6216000344420007");
        cardBean.setKindName("至尊卡");
        cardBean.setMobile("13800000003");
        cardBean.setName("至尊卡_");
        cardBean.setSex("FEMALE");

        cardBean = new CardBean();
        cardBeanList.add(cardBean);
        cardBean.setCardNo("6216140300000008");
        cardBean.setKindName("普通卡");
        cardBean.setMobile("13800000004");
        cardBean.setName("普通卡_");
        cardBean.setSex("FEMALE");

        return bean;
    }

}
