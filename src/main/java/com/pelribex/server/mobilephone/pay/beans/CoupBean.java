package com.pelribex.server.mobilephone.pay.beans;

/** A coupon used in a CRM7 consume, one entry of the page's couponUsedJson. */
public class CoupBean {
    private String couponCode;
    private String couponType;
    private String couponId;
    private float couponUseMoney;

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getCouponId() {
        return couponId;
    }

    public float getCouponUseMoney() {
        return couponUseMoney;
    }
}
