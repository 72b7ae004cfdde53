/*
 * Card top-up screen built on the card-lookup base. It creates a ChargeFragment and a payment
 * channel together and binds the fragment's done button into the bottom bar. It forwards card,
 * print, coupon and activity-result events to the fragment or the channel. An optional
 * charge_cardno extra starts a lookup as soon as the screen opens, and bank-card charges go
 * through the channel with the configured merchant number.
 */
package com.pelribex.server.mobilephone.crm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pelribex.R;
import com.pelribex.pay.PayCallback;
import com.pelribex.pay.PayChannelFactory;
import com.pelribex.pay.PaymentChannel;

public class Mob_CRM_Charge extends CrmReadCardActivity implements CrmBankCardPayer {

    /**
     * Created alongside the fragment in createFragment, so it exists whenever the fragment does.
     */
    private PaymentChannel payManager;
    private ChargeFragment chargeFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.crm_home_charge));
        createPrinter();

        String initCardNo = getIntent().getStringExtra("charge_cardno");
        if(!TextUtils.isEmpty(initCardNo)){
            // queryCardNo shows the detail region directly instead of going through the search box
            // and its padding.
            queryCardNo(initCardNo);
        }

    }

    @Override
    protected String getEventId(int resId) {
        // Any resource id without a mapping is logged as "Unknown".
        String id = "Unknown";
        switch (resId) {
            case R.id.crm_charge_search:
                id = "mob_crm_charge_search";
                break;
            case R.id.crm_charge_read_card:
                id = "mob_crm_charge_read";
                break;
            case R.id.crm_charge_scan_card:
                id = "mob_crm_charge_scan";
                break;
            case R.id.crm_cardinfor_delete:
                id = "mob_crm_charge_delete";
            default:
                break;
        }
        return id;
    }

    @Override
    protected void onCardCleared() {
        chargeFragment.restartCharge();
    }

    @Override
    protected ViewGroup createBottomBar() {
        ViewGroup bottomBar = (ViewGroup) getLayoutInflater().inflate(R.layout.crm_charge_bottombar, null);
        chargeFragment.bindDoneButton(bottomBar);
        return bottomBar;
    }

    @Override
    protected CrmBaseFragment createFragment() {
        payManager = PayChannelFactory.create(this);
        chargeFragment = new ChargeFragment();
        return chargeFragment;
    }

    @Override
    protected void onCardDetailLoaded() {
        // Runs after the base class has stored cardDetail, so the fragment can read the new card
        // when filling its print data.
        chargeFragment.fillPrintBean();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only if the payment channel was created.
        if (payManager != null)
            payManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPrintStart() {
        chargeFragment.onResultConfirmed();
    }

    @Override
    protected void onPrintRetry() {
        chargeFragment.onResultCancelled();
    }

    //--------------------------------------------

    @Override
    public void chargeByBankCard(float amount, String orderNo, PayCallback callBack) {
        // The amount and order number come from the fragment, and the merchant number comes from
        // ConfigHelper.
        payManager.startPay(amount, orderNo, ConfigHelper.getHeziMerchantNum(), callBack);
    }

    @Override
    protected void onCouponScanned(String coupon) {
        chargeFragment.onScanCodeResult(coupon);
    }

    ///------------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
        payManager.onDestroy();
    }

}
