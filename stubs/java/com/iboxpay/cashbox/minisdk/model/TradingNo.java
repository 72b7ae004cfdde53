// Stand-in for the iBoxPay cashbox SDK's trade numbers (no registry serves it): the merchant's
// order number and the trade number.
package com.iboxpay.cashbox.minisdk.model;

public class TradingNo {
    public final String outTradeNo;
    public final String tradeNo;

    public TradingNo(String outTradeNo, String tradeNo) {
        this.outTradeNo = outTradeNo;
        this.tradeNo = tradeNo;
    }
}
