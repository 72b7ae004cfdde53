/*
 * Requests the pay-way list from the CRM info endpoint and reports only that it loaded, failed or
 * reached its retry path.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import android.content.Context;

import com.pelribex.server.mobilephone.crm.bean.CrmInforRequestBean;
import com.pelribex.server.mobilephone.crm.bean.CrmInforResponseBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.FormRequest;

import java.util.ArrayList;
import java.util.List;

public class PaywayPresenter {

    private PaywayView view;

    public PaywayPresenter(PaywayView view) {
        this.view = view;
    }

    /**
     * Sends the same request as ChargePresenter.loadPaywayList, but the callback ignores the data
     * and overrides handlesErrorCodes.
     */
    public void loadPayways(Context context, boolean needProgress) {
        CrmInforRequestBean requestBean = new CrmInforRequestBean();
        List<String> searchTypes = new ArrayList<>();
        searchTypes.add("PAYWAYLIST");
        requestBean.setSearchType(searchTypes);
        // The view is given to FormRequest only when needProgress is true.
        new FormRequest(needProgress?view:null).request(ApiAction.CRM_INFO, requestBean, new ActivityResponseCallback<CrmInforResponseBean>(context, true) {
            @Override
            public void onData(CrmInforResponseBean responseBean) {
                // The response body is dropped; the view gets the signal but no data.
                view.onPaywaysLoaded();
            }

            @Override
            public void onMessage(String message) {
                view.onPaywaysError(message);
            }

            @Override
            public void onRetry() {
                view.onPaywaysFinished();
            }

            @Override
            public boolean handlesErrorCodes(){
                return true;
            }
        }, CrmInforResponseBean.class);
    }


}
