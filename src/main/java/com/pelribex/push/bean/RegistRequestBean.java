/*
 * Registration request that adds a device ID and a device description to the inherited action and
 * call ID, each mapped by Gson under its JSON key.
 */
package com.pelribex.push.bean;

import com.google.gson.annotations.SerializedName;

public class RegistRequestBean extends BaseInteractionBean  {
    /*设备ID*/
    @SerializedName("equID")
    private String equID;

    /*设备描述*/
    @SerializedName("equDesp")
    private String equDesp;

    public String getEquID() {
        return equID;
    }

    public void setEquID(String equID) {
        this.equID = equID;
    }

    public String getEquDesp() {
        return equDesp;
    }

    public void setEquDesp(String equDesp) {
        this.equDesp = equDesp;
    }
}
