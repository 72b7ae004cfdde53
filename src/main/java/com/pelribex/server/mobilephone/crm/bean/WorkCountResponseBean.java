/*
 * Response to the shift count request: the shared base response, with the counts in data.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class WorkCountResponseBean extends BaseResponseBean {

    private WorkCountBean data;

    public WorkCountBean getData() {
        return data;
    }

    public void setData(WorkCountBean data) {
        this.data = data;
    }
}
