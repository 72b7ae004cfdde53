/*
 * Adds charging an amount to a bank card for an order to the device provider.
 */
package com.pelribex.server.mobilephone.crm;

import com.pelribex.pay.PayCallback;

public interface CrmBankCardPayer extends CrmDeviceProvider {
    void chargeByBankCard(float amount, String orderNo, PayCallback callback);
}
