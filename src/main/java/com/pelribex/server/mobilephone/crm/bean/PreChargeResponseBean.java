/*
 * Returns the outcome of the first charge step on top of BaseResponseBean: a serino, an mcId and
 * an operationMoney. All are kept as Strings exactly as set.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class PreChargeResponseBean extends BaseResponseBean {

    private String serino;
    private String mcId;
    private String operationMoney;

    public String getSerino() {
        return serino;
    }

    public void setSerino(String serino) {
        this.serino = serino;
    }

    public String getMcId() {
        return mcId;
    }

    public void setMcId(String mcId) {
        this.mcId = mcId;
    }

    public String getOperationMoney() {
        return operationMoney;
    }

    public void setOperationMoney(String operationMoney) {
        this.operationMoney = operationMoney;
    }
}
