package com.pelribex.server.mobilephone.crm.bean;

/**
 * What the CRM receipts (charge, consume, shift report) print of the shop: the operator, the terminal number and the
 * merchant's name.
 */
public class CrmPrintBean {

    private String operator;
    private String terminalNo;
    private String mcName;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public String getMcName() {
        return mcName;
    }

    public void setMcName(String mcName) {
        this.mcName = mcName;
    }
}
