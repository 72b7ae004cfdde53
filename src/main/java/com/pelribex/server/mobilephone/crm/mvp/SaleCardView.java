/*
 * Receives SaleCardPresenter's card-type list and sale result; initExtras serves the card-type
 * retry path and onSaleCardFinished serves the sale's.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import com.pelribex.server.mobilephone.crm.bean.CrmInforResponseBean;
import com.pelribex.server.mobilephone.crm.bean.SaleCardResponseBean;

public interface SaleCardView extends BaseView {

    void onCardTypesLoaded(CrmInforResponseBean responseBean);
    void onSaleCardSuccess(SaleCardResponseBean responseBean);
    void onCardTypesError(String msg);
    void onSaleCardError(String msg);
    void initExtras();
    void onSaleCardFinished();

}
