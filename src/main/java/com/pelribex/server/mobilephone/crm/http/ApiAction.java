package com.pelribex.server.mobilephone.crm.http;

/**
 * The CRM cloud's actions: each is the base URL followed by the action's path, recomputed when the
 * base URL changes. MockServer compares the same strings to pick its demo answer.
 */
public class ApiAction {

    private static String baseUrl = "";

    public static String LOGIN, CRM_INFO, SALE_CARD, PRE_CHARGE, REAL_CHARGE, QUERY_CARD, QUERY_CARD_BY_MOBILE,
            WORK_COUNT, CONSUME, SCAN_CODE, SCAN_CODE_STATUS;

    static {
        setBaseUrl("");
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
        LOGIN = url + "login";
        CRM_INFO = url + "crmInfo";
        SALE_CARD = url + "saleCard";
        PRE_CHARGE = url + "preCharge";
        REAL_CHARGE = url + "realCharge";
        QUERY_CARD = url + "queryCard";
        QUERY_CARD_BY_MOBILE = url + "queryCardByMobile";
        WORK_COUNT = url + "workCount";
        CONSUME = url + "consume";
        SCAN_CODE = url + "scanCode";
        SCAN_CODE_STATUS = url + "scanCodeStatus";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** Trims the address, adds "http://" when it names no scheme and ends it with "/". */
    public static String formatUrl(String url) {
        url = url.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
