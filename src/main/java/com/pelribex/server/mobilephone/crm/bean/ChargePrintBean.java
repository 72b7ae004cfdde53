/*
 * Holds the data for a member charge receipt. The label fields start out with fixed text and the
 * value fields stay null until a caller sets them. Because it extends CrmPrintBean, the operator,
 * terminal number and merchant name are inherited, and only charge-specific values live here.
 */
package com.pelribex.server.mobilephone.crm.bean;

/**
 * Content of the member charge receipt. The public labels are printed before their values.
 */
public class ChargePrintBean extends CrmPrintBean {

    /**
     * The labels are public, non-final fields with initial text, so any code holding the instance
     * can read them directly or overwrite one for a single receipt.
     */
    public String head = "会员充值";
    public String start_operator = "操作员：";
    public String start_seriano = "流水号：";
    public String start_date = "日期：";
    public String title_cardno = "卡号：";
    public String start_owner = "持卡人：";
    public String start_chargemoney = "充值金额：";
    public String start_chargetype = "充值方式：";
    public String start_giftmoney = "赠送金额：";
    public String start_leftmoney = "卡内余额：";

    /**
     * Card number, amounts, date and serial number are Strings taken as given; no formatting,
     * rounding or validation is applied in this class.
     */
    private String cardNo;
    private String customName;
    private String chargeType;
    private String serialNo;
    private String chargeMoney;
    private String date;
    private String leftMoney;
    private String giftMoney;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getChargeMoney() {
        return chargeMoney;
    }

    public void setChargeMoney(String chargeMoney) {
        this.chargeMoney = chargeMoney;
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

    public String getGiftMoney() {
        return giftMoney;
    }

    public void setGiftMoney(String giftMoney) {
        this.giftMoney = giftMoney;
    }
}
