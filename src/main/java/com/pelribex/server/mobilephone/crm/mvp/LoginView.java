/*
 * Receives login results; LoginPresenter calls initExtras on its retry path.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import com.pelribex.server.mobilephone.crm.bean.LoginResponseBean;

public interface LoginView extends BaseView {

    void onLoginSuccess(LoginResponseBean responseBean);
    void onLoginError(String msg);
    void initExtras();
}
