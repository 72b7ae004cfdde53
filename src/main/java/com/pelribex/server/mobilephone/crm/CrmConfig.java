/*
 * Holds the CRM connection and shop settings in static fields that every caller shares for the
 * life of the process. saveLogin applies a new server address, merchant tag and registration code
 * to the live state and also writes them to AppSettings. applyConfig reads them back from
 * AppSettings, falls back to a default server when none is stored, and also sets demo mode and the
 * HTTP timeout. The server URL itself is kept by ApiAction, so getServerUrl reads it from there.
 */
package com.pelribex.server.mobilephone.crm;

import android.text.TextUtils;

import com.pelribex.AppSettings;
import com.pelribex.server.mobilephone.crm.demo.MockServer;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.HttpClientHolder;

public class CrmConfig {


    private static String signKey = "YOUR_CRM_SIGN_KEY";
    private static String userName = "demo_user";
    /**
     * Only the last four fields start as empty strings; companyId and appId stay null until a
     * setter, saveLogin or applyConfig assigns them.
     */
    private static String companyId, appId, shopId = "", shopName = "", mcName = "", terminalNo = "";
    private static String apiBaseUrl = "http://crm.example:666/api/crm/";

    public static void setAppId(String appId) {
        CrmConfig.appId = appId;
    }

    public static void setCompanyId(String companyId) {
        CrmConfig.companyId = companyId;
    }

    public static void setShopId(String shopId) {
        CrmConfig.shopId = shopId;
    }

    public static void setTerminalNo(String terminalNo) {
        CrmConfig.terminalNo = terminalNo;
    }

    public static void setShopName(String shopName) {
        CrmConfig.shopName = shopName;
    }

    public static void setMcName(String mcName) {
        CrmConfig.mcName = mcName;
    }

    public static String getShopId() {
        return shopId;
    }

    public static String getTerminalNo() {
        return terminalNo;
    }

    public static String getMcName() {
        return mcName;
    }

    public static String getCompanyId() {
        return companyId;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getServerUrl(){
        return ApiAction.getBaseUrl();
    }

    public static void saveLogin(AppSettings settings,String crmUrl,String mcTag,String regCode)
    {
        // The live base URL is normalised by ApiAction.formatUrl, but the raw crmUrl is what gets
        // persisted below.
        ApiAction.setBaseUrl(ApiAction.formatUrl(crmUrl));
        setCompanyId(mcTag);
        setAppId(regCode);

        settings.setCrmAddress(crmUrl);
        settings.setCrmMcTag(mcTag);
        settings.setCrmRegistCode(regCode);
    }

    public static void applyConfig(AppSettings settings){
        // A null or empty stored address falls back to a fixed default server.
        String crmServer = TextUtils.isEmpty(settings.getCrmAddress()) ? "http://o2oapi.example/crm/" : settings.getCrmAddress();
        ApiAction.setBaseUrl(ApiAction.formatUrl(crmServer));
        companyId = settings.getCrmMcTag();
        appId = settings.getCrmRegistCode();
        MockServer.setEnabled(settings.isDemoMode());
        HttpClientHolder.setTimeout(settings.getTimeout());
    }

}
