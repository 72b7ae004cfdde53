/*
 * Holds the three values Gson reads from an update-check reply: a download URL, a force-update
 * value and a new version number, each under the JSON key named by its @SerializedName. All three
 * are kept as strings, so callers must parse or compare the force-update value and the version
 * themselves. A key missing from the JSON leaves its field null.
 */
package com.pelribex.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckUpdateResponse {
    @Expose
    @SerializedName("appDownUrl")
    private String appDownUrl;
    @Expose
    @SerializedName("appForceUpdate")
    private String appForceUpdate;
    @Expose
    @SerializedName("appNewVersion")
    private String appNewVersion;

    public String getAppDownUrl() {
        return appDownUrl;
    }

    public void setAppDownUrl(String appDownUrl) {
        this.appDownUrl = appDownUrl;
    }

    public String getAppForceUpdate() {
        return appForceUpdate;
    }

    public void setAppForceUpdate(String appForceUpdate) {
        this.appForceUpdate = appForceUpdate;
    }

    public String getAppNewVersion() {
        return appNewVersion;
    }

    public void setAppNewVersion(String appNewVersion) {
        this.appNewVersion = appNewVersion;
    }
}
