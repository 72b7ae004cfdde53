/*
 * Carries the two Gson-mapped fields that push messages share, the action name and the ID of one
 * call of that action; the registration and receive beans extend it with their own payloads.
 */
package com.pelribex.push.bean;

import com.google.gson.annotations.SerializedName;

public class BaseInteractionBean {

   /*细分动作*/
  @SerializedName("pushAction")
   private String         pushAction;
    /*细分动作调用唯一标识*/
    @SerializedName("pushActionID")
    private String         pushActionID;

    public String getPushAction() {
        return pushAction;
    }

    public void setPushAction(String pushAction) {
        this.pushAction = pushAction;
    }

    public String getPushActionID() {
        return pushActionID;
    }

    public void setPushActionID(String pushActionID) {
        this.pushActionID = pushActionID;
    }
}
