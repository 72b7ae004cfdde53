/*
 * Holds one shop payment way as a dicName and its dictId, both Strings; CrmInforResponseBean
 * carries a list of these.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class PaywayBean {

    private String dicName;
    private String dictId;

    public String getDicName() {
        return dicName;
    }

    public void setDicName(String dicName) {
        this.dicName = dicName;
    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }
}
