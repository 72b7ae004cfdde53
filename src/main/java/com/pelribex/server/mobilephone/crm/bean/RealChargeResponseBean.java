/*
 * Returns the card's left money and the operation amount after a charge, on top of
 * BaseResponseBean, both as Strings held exactly as set.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class RealChargeResponseBean extends BaseResponseBean {

    private String leftMoney;
    private String operationMoney;

    public String getLeftMoney() {
        return leftMoney;
    }

    public void setLeftMoney(String leftMoney) {
        this.leftMoney = leftMoney;
    }

    public String getOperationMoney() {
        return operationMoney;
    }

    public void setOperationMoney(String operationMoney) {
        this.operationMoney = operationMoney;
    }
}
