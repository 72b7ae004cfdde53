// Stand-in for the iBoxPay cashbox SDK's trade callback (no registry serves it).
package com.iboxpay.cashbox.minisdk.callback;

import com.iboxpay.cashbox.minisdk.model.ErrorMsg;
import com.iboxpay.cashbox.minisdk.model.ParcelableBitmap;
import com.iboxpay.cashbox.minisdk.model.ParcelableMap;

public interface ITradeCallback {
    void onTradeSuccess(ParcelableMap data);

    void onTradeSuccessWithSign(ParcelableMap data, ParcelableBitmap signature);

    void onTradeFail(ErrorMsg error);
}
