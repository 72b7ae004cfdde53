/*
 * Receives ChargePresenter's results. onScanCodeTimeout comes from the scan-code request's
 * onRetryPrepare. showLoading, hideLoading and onError are forwarded from the presenter's
 * LoadingCallback methods, which its ScanCodeHelper uses.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import com.pelribex.server.mobilephone.crm.bean.CrmInforResponseBean;
import com.pelribex.server.mobilephone.crm.bean.PreChargeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.RealChargeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeResponseBean;

public interface ChargeView extends BaseView {
    void onCrmInfoLoaded(CrmInforResponseBean responseBean);
    void onPreChargeSuccess(PreChargeResponseBean responseBean);
    void onRealChargeSuccess(RealChargeResponseBean responseBean);
    void onScanCodeSuccess(ScanCodeResponseBean responseBean);
    void onCrmInfoError(String msg);
    void onPreChargeError(String msg);
    void onRealChargeError(String msg);
    void onScanCodeError(String msg);

    /**
     * Belongs to the pay-way list request's retry path.
     */
    void onLoadFinished();
    void onError(String msg);
    void onPreChargeFinished();
    void onRealChargeFinished();
    void onScanCodeTimeout();
    void onScanCodeFinished();
    void showLoading();
    void hideLoading();
}
