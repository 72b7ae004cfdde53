/*
 * Callbacks that AuthPresenter.loadAuth invokes for error, success and its retry path.
 */
package com.pelribex.server.mobilephone.crm.mvp;

public interface AuthView extends BaseView{

    void onAuthError(String msg);
    void onAuthSuccess();
    void onAuthFinished();
}
