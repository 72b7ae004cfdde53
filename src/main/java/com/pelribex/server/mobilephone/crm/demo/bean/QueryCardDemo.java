/*
 * Builds a fixed card-detail response with one card that carries a balance, a score, profile
 * fields and two coupon lists, one set as invalid tickets and one as valid tickets. The ticket
 * counts and score figures agree with the lists and numbers set here.
 */
package com.pelribex.server.mobilephone.crm.demo.bean;

import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.bean.CardDetailBean;
import com.pelribex.server.mobilephone.crm.bean.CouponBean;
import com.pelribex.server.mobilephone.crm.bean.QueryCardResponseBean;

import java.util.ArrayList;
import java.util.List;

public class QueryCardDemo extends BaseResponseBean {

    public static QueryCardResponseBean getQueryCardBean(){
        QueryCardResponseBean bean = new QueryCardResponseBean();

        List<CardDetailBean> cardDetailBeanList = new ArrayList<>();
        bean.setCardInfoList(cardDetailBeanList);

        // The detail is added to the list first and filled afterwards; ArrayList.add keeps the
        // reference, so the later setters change the listed object.
        CardDetailBean cardDetailBean = new CardDetailBean();
        cardDetailBeanList.add(cardDetailBean);
        cardDetailBean.setKindName("普通卡");
        cardDetailBean.setAddress("示例路1号");
        // 21950.5 plus a recharge of 100 gives the 22050.5 balance returned by the recharge and
        // consume demos.
        cardDetailBean.setBalanceMoney("21950.5");
        cardDetailBean.setBirthday("1991-03-29");
        cardDetailBean.setBalanceTimes("0");
        cardDetailBean.setCardScore("588");
        cardDetailBean.setCardNo("6216000010003120");
        cardDetailBean.setEmail("demo.user@mail.example");
        cardDetailBean.setOldBit("0");
        cardDetailBean.setEnglishName("Johnny");
        cardDetailBean.setRemarks("是打开过金坷垃圣诞节");
        // These counts match the lists below: 2 invalid and 3 valid coupons make the total of 5.
        cardDetailBean.setTicketInvalidNums("2");
        cardDetailBean.setTicketNums("5");
        cardDetailBean.setTicketValidNums("3");

        // Both coupons in this first list have iUseFlg "0" and are stored as the invalid-ticket
        // info.
        List<CouponBean> couponBeanList = new ArrayList<>();
        // Each coupon is a new object before its add, so no list holds the same coupon twice.
        CouponBean couponBean = new CouponBean();
        couponBean.setTicketMoney("100");
        couponBean.setBuyPrice("80");
        couponBean.setiUseFlg("0");
        couponBean.setKindID("001");
        couponBean.setLimitMoney("1000");
        couponBean.setTicketBeginTime("2016-10-19");
        couponBean.setTicketEndTime("2016-11-11");
        couponBean.setTicketName("双十一优惠券");
        couponBean.setTicketNo("10909");
        couponBeanList.add(couponBean);

        couponBean = new CouponBean();
        couponBean.setTicketMoney("50");
        couponBean.setBuyPrice("30");
        couponBean.setiUseFlg("0");
        couponBean.setKindID("002");
        couponBean.setLimitMoney("300");
        couponBean.setTicketBeginTime("2016-10-29");
        couponBean.setTicketEndTime("2016-11-15");
        // ticketMoney 50 and limitMoney 300 agree with this coupon's name.
        couponBean.setTicketName("满300减50");
        couponBean.setTicketNo("10908");
        couponBeanList.add(couponBean);

        cardDetailBean.setTicketInvalidInfo(couponBeanList);

        // A fresh list is used instead of clearing the first one, which was already passed to
        // setTicketInvalidInfo.
        couponBeanList = new ArrayList<>();
        couponBean = new CouponBean();
        couponBean.setTicketMoney("100");
        couponBean.setBuyPrice("80");
        // All three coupons in the valid list have iUseFlg "1".
        couponBean.setiUseFlg("1");
        couponBean.setKindID("112");
        couponBean.setLimitMoney("100");
        couponBean.setTicketBeginTime("2016-10-19");
        couponBean.setTicketEndTime("2016-11-29");
        couponBean.setTicketName("80抵100优惠券");
        couponBean.setTicketNo("10919");
        couponBeanList.add(couponBean);

        couponBean = new CouponBean();
        couponBean.setTicketMoney("150");
        couponBean.setBuyPrice("0");
        couponBean.setiUseFlg("1");
        couponBean.setKindID("006");
        couponBean.setLimitMoney("150");
        couponBean.setTicketBeginTime("2016-11-20");
        couponBean.setTicketEndTime("2016-12-15");
        couponBean.setTicketName("满150减50");
        couponBean.setTicketNo("10968");
        couponBeanList.add(couponBean);

        couponBean = new CouponBean();
        couponBean.setTicketMoney("200");
        couponBean.setBuyPrice("0");
        couponBean.setiUseFlg("1");
        couponBean.setKindID("008");
        couponBean.setLimitMoney("800");
        couponBean.setTicketBeginTime("2016-11-20");
        couponBean.setTicketEndTime("2016-12-15");
        couponBean.setTicketName("200元代金券");
        couponBean.setTicketNo("11968");
        couponBeanList.add(couponBean);

        cardDetailBean.setTicketValidInfo(couponBeanList);

        cardDetailBean.setMobile("13800000005");
        cardDetailBean.setName("王先生");
        cardDetailBean.setSex("MALE");
        cardDetailBean.setValidBegin("2016-11-25 00:00:00");
        cardDetailBean.setValidEnd("2026-11-24 23:59:59");
        cardDetailBean.setWorkUnit("示例商贸技术股份有限公司");
        cardDetailBean.setMaxTicketCount("2");
        cardDetailBean.setScoreMoneyFlg("1");
        cardDetailBean.setScoreRule("2");
        // 294 equals the cardScore of 588 divided by the scoreRule of 2.
        cardDetailBean.setScoreToMoney("294");

        return bean;
    }

}
