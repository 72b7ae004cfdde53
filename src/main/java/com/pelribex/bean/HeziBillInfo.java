/*
 * Holds the outcome of one transaction as plain strings: trade number, outside trade number, trade
 * status, order status, error code, terminal, trade time, settlement date, total fee, card number
 * and transaction type. Each field has a getter and a setter, and neither does any checking or
 * conversion. A field keeps whatever text was last stored, so any parsing into numbers or dates is
 * left to the reader. A new instance has every field null until it is set.
 */
package com.pelribex.bean;

public class HeziBillInfo {
    /**
     * The fields are package-private, so other classes in com.pelribex.bean can read and write them
     * without the accessors.
     */
    String cardNo;
    String errorCode;
    String orderStatus;
    String outTradeNo;
    String settlementDate;
    String terminalNo;
    /**
     * Kept as text, so code that adds up or compares fees must parse it and handle null or
     * non-numeric values itself.
     */
    String totalFee;
    String tradeNo;
    String tradeStatus;
    String tradeTime;
    String tranType;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    /**
     * tradeStatus and orderStatus are separate fields, and setting one never changes the other.
     */
    public String getTradeStatus() {
        return tradeStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public String getSettlementDate() {
        return settlementDate;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setSettlementDate(String settlementDate) {
        this.settlementDate = settlementDate;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
