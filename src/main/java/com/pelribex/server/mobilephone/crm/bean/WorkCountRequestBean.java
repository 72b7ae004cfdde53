/*
 * Request for the shift count: the operation area's type and content, plus the time span from
 * beginTime to endTime, all as strings. The area type and content have setters only.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class WorkCountRequestBean {

    private String operationeareaType;
    private String operationeareaContent;
    private String beginTime;
    private String endTime;

    public void setOperationeareaType(String operationeareaType) {
        this.operationeareaType = operationeareaType;
    }

    public void setOperationeareaContent(String operationeareaContent) {
        this.operationeareaContent = operationeareaContent;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
