/*
 * Holds the result of a member consume: money, points and coupon value, plus the coupons used,
 * both as raw JSON text and as a list. Only the coupon list has a setter; the other fields have
 * getters only and start at 0. The JSON starts as an empty array and the list as an empty mutable
 * list, so both are non-null until setCoupons is called.
 */
package com.pelribex.server.mobilephone.pay.beans;

import java.util.ArrayList;
import java.util.List;

/** What the CRM7 member page reports after a consume (consumeScc): money, points and coupons used. */
public class ConsumeBean {
    private float consumeMoney;
    private float scoreConverMoney;
    private float consumeScore;
    private float allVoucherAmount;
    private float voucherConverMoney;
    private String couponUsedJson = "[]";
    private List<CoupBean> coupons = new ArrayList<CoupBean>();

    public float getConsumeMoney() {
        return consumeMoney;
    }

    public float getScoreConverMoney() {
        return scoreConverMoney;
    }

    public float getConsumeScore() {
        return consumeScore;
    }

    public float getAllVoucherAmount() {
        return allVoucherAmount;
    }

    public float getVoucherConverMoney() {
        return voucherConverMoney;
    }

    public String getCouponUsedJson() {
        return couponUsedJson;
    }

    public List<CoupBean> getCoupons() {
        return coupons;
    }

    /**
     * Replaces the list by reference; passing null leaves getCoupons returning null.
     */
    public void setCoupons(List<CoupBean> coupons) {
        this.coupons = coupons;
    }

    @Override
    public String toString() {
        // The coupon list is left out here; only its JSON text is printed.
        return "ConsumeBean{consumeMoney=" + consumeMoney + ", scoreConverMoney=" + scoreConverMoney
                + ", consumeScore=" + consumeScore + ", allVoucherAmount=" + allVoucherAmount
                + ", voucherConverMoney=" + voucherConverMoney + ", couponUsedJson=" + couponUsedJson + "}";
    }
}
