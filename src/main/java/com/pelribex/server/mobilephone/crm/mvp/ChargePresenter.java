/*
 * Drives a charge flow against the CRM service: loading the pay-way list, a pre-charge, the real
 * charge, and a scan-code payment whose status polling and cancelling are handed to a
 * ScanCodeHelper. Each request reports to ChargeView through its own success, error and finished
 * callbacks. The presenter also implements LoadingCallback and passes itself to the helper. As a
 * result, the helper's loading and error signals reach the view through showLoading, hideLoading
 * and onError.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import android.content.Context;

import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.common.LoadingCallback;
import com.pelribex.server.mobilephone.crm.common.ScanCodeHelper;
import com.pelribex.server.mobilephone.crm.bean.CrmInforRequestBean;
import com.pelribex.server.mobilephone.crm.bean.CrmInforResponseBean;
import com.pelribex.server.mobilephone.crm.bean.PaywayBean;
import com.pelribex.server.mobilephone.crm.bean.PreChargeRequestBean;
import com.pelribex.server.mobilephone.crm.bean.PreChargeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.RealChargeRequestBean;
import com.pelribex.server.mobilephone.crm.bean.RealChargeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeRequestBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeStatusRequestBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.FormRequest;
import com.pelribex.server.mobilephone.crm.http.rsa.RsaFormRequest;

import java.util.ArrayList;
import java.util.List;

public class ChargePresenter implements LoadingCallback {

    private ChargeView view;
    /**
     * Created once in the constructor with this presenter as its LoadingCallback; queryScanStatus
     * and cancelScanCode both act on this same instance.
     */
    private ScanCodeHelper helper;

    public ChargePresenter(ChargeView view) {
        this.view = view;
        this.helper = new ScanCodeHelper(this);
    }


    public void loadPaywayList(Context context, boolean showLoading) {
        CrmInforRequestBean bean = new CrmInforRequestBean();
        List<String> list = new ArrayList<>();
        list.add("PAYWAYLIST");
        bean.setSearchType(list);
        // The view reaches FormRequest only when showLoading is true; otherwise null is passed.
        new FormRequest(showLoading ? view : null).request(ApiAction.CRM_INFO, bean, new ActivityResponseCallback<CrmInforResponseBean>(context, true) {
            @Override
            public void onData(CrmInforResponseBean response) {
                view.onCrmInfoLoaded(response);
            }

            @Override
            public void onMessage(String message) {
                view.onCrmInfoError(message);
            }

            @Override
            public void onRetry() {
                view.onLoadFinished();
            }
        }, CrmInforResponseBean.class);
    }

    public void preCharge(Context context, PreChargeRequestBean bean) {
        // Both area fields are overwritten on the caller's bean, so any values already set there
        // are replaced by type "4" and the shop id held in CrmConfig.
        bean.setRechargeareaType("4");
        bean.setRechargeareaContent(CrmConfig.getShopId());
        new FormRequest(view).request(ApiAction.PRE_CHARGE, bean, new ActivityResponseCallback<PreChargeResponseBean>(context, true) {
            @Override
            public void onData(PreChargeResponseBean response) {
                view.onPreChargeSuccess(response);
            }

            @Override
            public void onMessage(String message) {
                view.onPreChargeError(message);
            }

            @Override
            public void onRetry() {
                view.onPreChargeFinished();
            }
        }, PreChargeResponseBean.class);
    }

    public void realCharge(Context context, RealChargeRequestBean bean) {
        // Sends the bean as given; unlike preCharge, no fields are filled in here.
        new FormRequest(view).request(ApiAction.REAL_CHARGE, bean, new ActivityResponseCallback<RealChargeResponseBean>(context, true) {
            @Override
            public void onData(RealChargeResponseBean response) {
                view.onRealChargeSuccess(response);
            }

            @Override
            public void onMessage(String message) {
                view.onRealChargeError(message);
            }

            @Override
            public void onRetry() {
                view.onRealChargeFinished();
            }
        }, RealChargeResponseBean.class);
    }

    /**
     * Returns the very list it receives, so a change made through the result also shows in the
     * caller's list.
     */
    public List<PaywayBean> copyPayways(List<PaywayBean> src) {
        return src;
    }

    public void scanCodePay(Context context, ScanCodeRequestBean bean) {
        // Goes through RsaFormRequest, which is given no view. It is the only request in this
        // class that overrides onRetryPrepare, mapping it to onScanCodeTimeout, while onRetry maps
        // to onScanCodeFinished.
        new RsaFormRequest().request(ApiAction.SCAN_CODE, bean, new ActivityResponseCallback<ScanCodeResponseBean>(context, true) {
            @Override
            public void onData(ScanCodeResponseBean response) {
                view.onScanCodeSuccess(response);
            }

            @Override
            public void onMessage(String message) {
                view.onScanCodeError(message);
            }

            @Override
            public void onRetryPrepare() {
                view.onScanCodeTimeout();
            }

            @Override
            public void onRetry() {
                view.onScanCodeFinished();
            }
        }, ScanCodeResponseBean.class);
    }


    public void queryScanStatus(ScanCodeStatusRequestBean bean) {
        helper.query(bean);
    }


    public void cancelScanCode() {
        helper.cancel();
    }

    /**
     * These three LoadingCallback methods forward to the view unchanged; they are how the
     * ScanCodeHelper built in the constructor reaches the view.
     */
    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void onError(String msg) {
        view.onError(msg);
    }
}
