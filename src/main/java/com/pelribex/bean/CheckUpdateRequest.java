/*
 * Carries one app name, which Gson writes under the JSON key appName.
 */
package com.pelribex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckUpdateRequest {
    @Expose
    @SerializedName("appName")
    public String appName;

    public CheckUpdateRequest(String appName) {
        this.appName = appName;
    }
}
