/*
 * Receives CardQueryPresenter's results with the mobile-number and card-number lookups kept apart:
 * each route has its own loaded, error and finished callback.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import com.pelribex.server.mobilephone.crm.bean.QueryCardByMobileResponseBean;
import com.pelribex.server.mobilephone.crm.bean.QueryCardResponseBean;

public interface CardQueryView extends BaseView {

    void onMobileCardLoaded(QueryCardByMobileResponseBean responseBean);
    void onCardLoaded(QueryCardResponseBean responseBean);
    void onCardQueryError(String msg);
    void onMobileQueryError(String msg);

    void onCardQueryFinished();
    void onMobileQueryFinished();

}
