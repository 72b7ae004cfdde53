/*
 * Holds the data for a card sale receipt. Unlike the charge and consume receipts it does not
 * extend CrmPrintBean, so it keeps its own operator field and has no terminal number or merchant
 * name.
 */
package com.pelribex.server.mobilephone.crm.bean;

/**
 * Content of the card sale receipt. The public labels are printed before their values.
 */
public class SalePrintBean {

    /**
     * Labels are public and mutable with initial text, while the value fields below stay null
     * until set.
     */
    public String head = "会员售卡";
    public String start_operator = "操作员：";
    public String start_date = "日期：";
    public String title_cardno = "卡号：";
    public String title_owner = "持卡人：";
    public String title_mobile = "手机号：";

    private String operator;
    private String mobile;
    private String owner;
    private String date;
    private String cardNo;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
