/*
 * Loads the card types and sells a card. The card-type result reaches the view through
 * onCardTypesLoaded. saleCard fills in fixed fields plus the shop id from CrmConfig before
 * sending. Errors and retry paths go to the matching view callbacks.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import android.content.Context;

import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.bean.CrmInforRequestBean;
import com.pelribex.server.mobilephone.crm.bean.CrmInforResponseBean;
import com.pelribex.server.mobilephone.crm.bean.SaleCardRequestBean;
import com.pelribex.server.mobilephone.crm.bean.SaleCardResponseBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.FormRequest;

import java.util.ArrayList;
import java.util.List;

public class SaleCardPresenter {

    private SaleCardView view;

    public SaleCardPresenter(SaleCardView view) {
        this.view = view;
    }

    public void loadCardTypes(Context context, boolean showLoading){
        CrmInforRequestBean requestBean = new CrmInforRequestBean();
        List<String> searchTypes = new ArrayList<>();
        searchTypes.add("CARDTYPE");
        requestBean.setSearchType(searchTypes);
        // showLoading decides both whether FormRequest gets the view and the callback's second
        // constructor argument, while the other presenters pass a constant there.
        new FormRequest(showLoading?view:null).request(ApiAction.CRM_INFO, requestBean, new ActivityResponseCallback<CrmInforResponseBean>(context, showLoading) {
            @Override
            public void onData(CrmInforResponseBean responseBean) {
                view.onCardTypesLoaded(responseBean);
            }

            @Override
            public void onMessage(String message) {
                view.onCardTypesError(message);
            }

            @Override
            public void onRetry() {
                // The card-type retry path calls initExtras.
                view.initExtras();
            }
        }, CrmInforResponseBean.class);
    }

    public void saleCard(Context context, SaleCardRequestBean bean){
        // These four fields overwrite whatever the caller set. The login ID comes from the shop
        // id, which LoginPresenter.saveLoginInfo sets from the login id.
        bean.setApptype("TCSLCYAPP");
        bean.setOperatorType("4");
        bean.setCardKind("0");
        bean.setLoginID(CrmConfig.getShopId());
        // The view's onAttach is called right before each sale request is sent.
        view.onAttach();
        new FormRequest(view).request(ApiAction.SALE_CARD, bean, new ActivityResponseCallback<SaleCardResponseBean>(context, true) {
            @Override
            public void onData(SaleCardResponseBean responseBean) {
                view.onSaleCardSuccess(responseBean);
            }

            @Override
            public void onMessage(String message) {
                view.onSaleCardError(message);
            }

            @Override
            public void onRetry() {
                view.onSaleCardFinished();
            }
        }, SaleCardResponseBean.class);
    }
}
