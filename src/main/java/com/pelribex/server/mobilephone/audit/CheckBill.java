/*
 * Holds one cashier audit result: shop ID, time range, remark, a status string and the payment
 * entries shown per account. Fields start as empty strings or fixed defaults rather than null.
 * getPayments returns the live list, which has no setter, so entries are added to it in place.
 */
package com.pelribex.server.mobilephone.audit;

import java.util.ArrayList;

public class CheckBill {
    private String shopId = "";
    private String beginTime = "";
    private String endTime = "2016" ;
    private String remark = "";
    private String status = "0";
    /**
     * Created with the bill and never replaced, so it is never null.
     */
    private ArrayList<PaymentEntry> payments = new ArrayList<PaymentEntry>();

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<PaymentEntry> getPayments() {
        return payments;
    }

    /**
     * One payment line; its values are set only through the four-argument constructor, so an entry
     * made with the no-argument constructor has every field null.
     */
    public static class PaymentEntry {
        private String name;
        private String amount;
        private String subCode;
        private String payType;

        public PaymentEntry() {
        }

        public PaymentEntry(String name, String amount, String subCode, String payType) {
            this.name = name;
            this.amount = amount;
            this.subCode = subCode;
            this.payType = payType;
        }

        public String getName() {
            return name;
        }

        public String getAmount() {
            return amount;
        }

        public String getSubCode() {
            return subCode;
        }

        public String getPayType() {
            return payType;
        }
    }
}
