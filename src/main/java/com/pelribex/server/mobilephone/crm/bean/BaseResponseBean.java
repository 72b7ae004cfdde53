package com.pelribex.server.mobilephone.crm.bean;

/**
 * Envelope of every CRM answer: "200" in errorCode means success, otherwise errorText tells why.
 */
public class BaseResponseBean {

    private String returnCode;
    private String errorCode;
    private String errorText;

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
