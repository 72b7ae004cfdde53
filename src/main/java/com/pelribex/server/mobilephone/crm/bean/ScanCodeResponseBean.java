/*
 * Returns a single data String on top of BaseResponseBean, held exactly as set.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class ScanCodeResponseBean extends BaseResponseBean {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
