/*
 * Models an incoming payment push message that Gson fills from JSON, on top of the inherited
 * action fields. It holds the business serial number, the shop code and name, the pay action type,
 * the totals, the pay time and a list of payment-way entries. All money and time values stay as
 * raw strings, so any parsing or arithmetic is left to the caller.
 */
package com.pelribex.push.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//消息交互
public class PushReceiveBean extends BaseInteractionBean  {
    /*营业流水单号*/
   @SerializedName("bsNo")
   private String         bsNo;

    /*商店号*/
   @SerializedName("pointCode")
   private String         pointCode;

    /*商店名称*/
   @SerializedName("pointName")
   private String         pointName;

    /*支付行为类型*/
    @SerializedName("payActionType")
    private String          payActionType;
    /*支付总金额*/
    @SerializedName("payTalMoney")
    private String          payTalMoney;

    /*优惠总额*/
    @SerializedName("discMoney")
    private String          discMoney;

    /*支付时间*/
    @SerializedName("dtPayTime")
    private String          dtPayTime;

    /*支付方式信息*/
    @SerializedName("paywayList")
    private List<PaywayBean> paywayList;

    public String getBsNo() {
        return bsNo;
    }

    public void setBsNo(String bsNo) {
        this.bsNo = bsNo;
    }

    public String getPointCode() {
        return pointCode;
    }

    public void setPointCode(String pointCode) {
        this.pointCode = pointCode;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPayActionType() {
        return payActionType;
    }

    public void setPayActionType(String payActionType) {
        this.payActionType = payActionType;
    }

    /**
     * Total and discount amounts come back exactly as received in the JSON, with no numeric check;
     * a missing key leaves the field null, since Gson skips absent keys.
     */
    public String getPayTalMoney() {
        return payTalMoney;
    }

    public void setPayTalMoney(String payTalMoney) {
        this.payTalMoney = payTalMoney;
    }

    public String getDiscMoney() {
        return discMoney;
    }

    public void setDiscMoney(String discMoney) {
        this.discMoney = discMoney;
    }

    public String getDtPayTime() {
        return dtPayTime;
    }

    public void setDtPayTime(String dtPayTime) {
        this.dtPayTime = dtPayTime;
    }

    /**
     * Returns the held list object itself, so changes the caller makes show up in this bean; it is
     * null when the JSON had no paywayList key.
     */
    public List<PaywayBean> getPaywayList() {
        return paywayList;
    }

    public void setPaywayList(List<PaywayBean> paywayList) {
        this.paywayList = paywayList;
    }
}
