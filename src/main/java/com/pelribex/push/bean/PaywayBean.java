/*
 * Gson fills both fields from the JSON keys paywayName and payMoney, and the class exposes them
 * only through getters.
 */
package com.pelribex.push.bean;

import com.google.gson.annotations.SerializedName;

//支付方式信息
public class PaywayBean {
    /*支付方式名称*/
    @SerializedName("paywayName")
    private String paywayName;

    /*支付金额*/
    @SerializedName("payMoney")
    private String payMoney;

    public String getPaywayName() {
        return paywayName;
    }

    public String getPayMoney() {
        return payMoney;
    }
}
