/*
 * Holds the data for a member consume receipt on top of the inherited CrmPrintBean fields. The
 * label fields start with fixed text and the value fields stay null until set. The amount paid is
 * kept as a total plus three separate parts, and the balance and score left on the card follow it.
 * A fastConsume flag travels with the values for whatever builds the printout.
 */
package com.pelribex.server.mobilephone.crm.bean;

/**
 * Content of the member consume receipt. The public labels are printed before their values.
 */
public class ConsumePrintBean extends CrmPrintBean {

    /**
     * These labels are public and mutable. The merchant-name and terminal labels live here, while
     * their values come from the inherited mcName and terminalNo fields.
     */
    public String head = "会员消费";
    public String title_mcname = "商户名称：";
    public String start_terminal = "终端号：";
    public String title_cardno = "卡号：";
    public String start_money = "消费金额：";
    public String start_type = "消费方式：";
    public String start_remain_cost = "储值支付：";
    public String start_score_cost = "积分抵扣：";
    public String start_coupon_cost = "优惠券抵扣：";
    public String start_leftmoney = "卡内余额：";
    public String start_leftscore = "剩余积分：";

    /**
     * As a boolean, fastConsume defaults to false, so a receipt counts as not fast unless
     * setFastConsume(true) is called; its getter uses the is-prefix that JavaBeans naming gives
     * boolean properties.
     */
    private boolean fastConsume;
    private String consumeType;
    private String cardNo;
    /**
     * The total and its three parts (remainCost, scoreCost, couponCost) are independent Strings;
     * nothing here checks that the parts add up to the total.
     */
    private String consume;
    private String remainCost;
    private String scoreCost;
    private String couponCost;
    private String serialNo;
    private String date;
    /**
     * leftMoney and leftScore are the card's balances as text, held exactly as set.
     */
    private String leftMoney;
    private String leftScore;

    public boolean isFastConsume() {
        return fastConsume;
    }

    public void setFastConsume(boolean fastConsume) {
        this.fastConsume = fastConsume;
    }

    public String getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(String consumeType) {
        this.consumeType = consumeType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getRemainCost() {
        return remainCost;
    }

    public void setRemainCost(String remainCost) {
        this.remainCost = remainCost;
    }

    public String getScoreCost() {
        return scoreCost;
    }

    public void setScoreCost(String scoreCost) {
        this.scoreCost = scoreCost;
    }

    public String getCouponCost() {
        return couponCost;
    }

    public void setCouponCost(String couponCost) {
        this.couponCost = couponCost;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLeftMoney() {
        return leftMoney;
    }

    public void setLeftMoney(String leftMoney) {
        this.leftMoney = leftMoney;
    }

    public String getLeftScore() {
        return leftScore;
    }

    public void setLeftScore(String leftScore) {
        this.leftScore = leftScore;
    }
}
