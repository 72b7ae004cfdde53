/*
 * Holds what the shift report slip prints. Each value has a public label field, preset to its
 * printed text, beside a private value field that the caller sets and the getters return
 * unchanged, with no formatting. The per-pay-way charge lines are a list of the inner
 * ChargeItemBean. The class extends CrmPrintBean.
 */
package com.pelribex.server.mobilephone.crm.bean;

import java.util.List;

/**
 * Content of the shift report slip. The public labels are printed before their values.
 */
public class WorkCountPrintBean extends CrmPrintBean {

    /**
     * The labels are public, non-final instance fields: each slip starts with these texts, and a
     * caller may change them on one slip without touching any other.
     */
    public String head = "会员交接班";
    public String start_operator = "操作员：";
    public String start_begin = "开始时间：";
    public String start_end = "结束时间：";
    /**
     * Printed as a separator line, so the number of dashes sets how wide the rule appears on
     * paper.
     */
    public String divider = "--------------------------------";
    public String title_mcname = "商户名称：";
    public String start_terminal = "终端号：";
    public String start_sale_count = "售卡数量：";
    public String start_realcharge_count = "充值到账：";
    public String start_charge_count = "充值金额：";
    public String start_consume_count = "消费统计：";
    public String start_consume_save = "储值消费：";
    public String start_consume_score = "积分消费：";
    public String start_consume_coupon = "优惠券消费：";

    /**
     * Every value is a string and stays null until set, so the caller must format counts, amounts
     * and times before setting them.
     */
    private String beginTime;
    private String printTime;
    private String saleCount;
    private String chargeMoney;
    private String realChargeMoney;
    private String saveConsume;
    private String scoreConsume;
    private String couponConsume;
    private List<ChargeItemBean> chargeList;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getPrintTime() {
        return printTime;
    }

    public void setPrintTime(String printTime) {
        this.printTime = printTime;
    }

    public String getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(String saleCount) {
        this.saleCount = saleCount;
    }

    public String getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(String chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public String getRealChargeMoney() {
        return realChargeMoney;
    }

    public void setRealChargeMoney(String realChargeMoney) {
        this.realChargeMoney = realChargeMoney;
    }

    public String getSaveConsume() {
        return saveConsume;
    }

    public void setSaveConsume(String saveConsume) {
        this.saveConsume = saveConsume;
    }

    public String getScoreConsume() {
        return scoreConsume;
    }

    public void setScoreConsume(String scoreConsume) {
        this.scoreConsume = scoreConsume;
    }

    public String getCouponConsume() {
        return couponConsume;
    }

    public void setCouponConsume(String couponConsume) {
        this.couponConsume = couponConsume;
    }

    public List<ChargeItemBean> getChargeList() {
        return chargeList;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show on the slip.
     */
    public void setChargeList(List<ChargeItemBean> chargeList) {
        this.chargeList = chargeList;
    }

    /** One pay way line of the slip. */
    public class ChargeItemBean {
        /**
         * ChargeItemBean is a non-static inner class, so it can only be made through an enclosing
         * slip, as slip.new ChargeItemBean(), and it holds a reference to that slip; its name and
         * money are plain strings.
         */
        private String name;
        private String money;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
