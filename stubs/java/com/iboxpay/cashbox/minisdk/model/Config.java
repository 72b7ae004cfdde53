// Stand-in for the iBoxPay cashbox SDK's configuration (no registry serves it): the app code, the
// receipt preferences and the merchant number, set by the app in the static config before a trade.
package com.iboxpay.cashbox.minisdk.model;

public class Config {
    public static Config config;

    private final String appCode;
    private final PrintPreference printPreference;
    private String iboxMchtNo;

    public Config(String appCode, PrintPreference printPreference) {
        this.appCode = appCode;
        this.printPreference = printPreference;
    }

    public void setIboxMchtNo(String iboxMchtNo) {
        this.iboxMchtNo = iboxMchtNo;
    }
}
