/*
 * Signals from PaywayPresenter.loadPayways; onPaywaysLoaded carries no data.
 */
package com.pelribex.server.mobilephone.crm.mvp;

public interface PaywayView extends BaseView{
    void onPaywaysLoaded();

    void onPaywaysError(String msg);

    void onPaywaysFinished();
}
