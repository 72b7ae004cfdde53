// Stand-in for the iBoxPay cashbox SDK (no registry serves it; a payment service, not rebuilt):
// cancelling a trade fails unless a test's own call to setCancelSucceeds(true) says otherwise;
// with no Config.config it throws ConfigErrorException.
package com.iboxpay.cashbox.minisdk;

import android.content.Context;

import com.iboxpay.cashbox.minisdk.callback.ITradeCallback;
import com.iboxpay.cashbox.minisdk.exception.ConfigErrorException;
import com.iboxpay.cashbox.minisdk.model.Config;
import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;
import com.iboxpay.cashbox.minisdk.model.TradingNo;

public class CashboxProxy {
    private static final CashboxProxy INSTANCE = new CashboxProxy();
    private static volatile boolean cancelSucceeds;

    public static CashboxProxy getInstance(Context context) {
        return INSTANCE;
    }

    public static void setCancelSucceeds(boolean succeeds) {
        cancelSucceeds = succeeds;
    }

    public void cancelTrading(String totalFee, String customerTradeNo, String sign, SignType signType,
            TradingNo tradingNo, ParcelableMap data, ITradeCallback callback) throws ConfigErrorException {
        if (Config.config == null) {
            throw new ConfigErrorException("no config");
        }
        if (cancelSucceeds) {
            callback.onTradeSuccess(data);
        } else {
            callback.onTradeFail(new ErrorMsg("-1", "cancelled"));
        }
    }
}
