/*
 * Holds the result of a consume call on top of the common fields of BaseResponseBean: the serial
 * number, plus the card's left money and left score after the call, and an operationId. All are
 * Strings held as set.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class ConsumeResponseBean extends BaseResponseBean {

    private String serialNo;
    private String leftMoney;
    private String leftScore;
    private String operationId;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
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

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }
}
