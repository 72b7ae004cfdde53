// Stand-in for the HuiYuanBao payment plug-in's pay result (no registry serves it): the return
// code ("00" = paid) and its text.
package com.chpartner.huiyuanbao.pay.bao5;

public class OnecommPayRet {
    private final String retCode;
    private final String retInfo;

    public OnecommPayRet(String retCode, String retInfo) {
        this.retCode = retCode;
        this.retInfo = retInfo;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }
}
