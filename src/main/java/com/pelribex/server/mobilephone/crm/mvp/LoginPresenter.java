/*
 * Sends the login request. Once the caller has a response, saveLoginInfo copies its fields into
 * CrmSession and CrmConfig, where the charge, consume, sale-card and work-count presenters later
 * read the shop id.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import android.content.Context;

import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.session.CrmSession;
import com.pelribex.server.mobilephone.crm.bean.LoginRequestBean;
import com.pelribex.server.mobilephone.crm.bean.LoginResponseBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.CrmPasswordEncoder;
import com.pelribex.server.mobilephone.crm.http.FormRequest;

public class LoginPresenter {

    private LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public void login(Context context, LoginRequestBean bean){
        bean.setLoginType("CODE");
        // The caller's bean is changed in place: its plain password is replaced by
        // CrmPasswordEncoder's output before sending.
        bean.setLoginPwd(CrmPasswordEncoder.encode(bean.getLoginPwd()));
        new FormRequest(view).request(ApiAction.LOGIN, bean, new ActivityResponseCallback<LoginResponseBean>(context, true) {
            @Override
            public void onData(LoginResponseBean responseBean) {
                view.onLoginSuccess(responseBean);
            }

            @Override
            public void onMessage(String message) {
                view.onLoginError(message);
            }

            @Override
            public void onRetry() {
                // The retry path calls initExtras, not a login-specific callback.
                view.initExtras();
            }
        }, LoginResponseBean.class);
    }

    public void saveLoginInfo(LoginResponseBean responseBean){
        CrmSession.getInstance().setLoginId(responseBean.getLoginId());
        CrmSession.getInstance().setLoginName(responseBean.getLoginName());
        // The shop id is set from the login id, the shop name from mcid and the mc name from the
        // sub-shop name, so the shop id that other presenters send carries this login id.
        CrmConfig.setShopId(responseBean.getLoginId());
        CrmConfig.setTerminalNo(responseBean.getMac());
        CrmConfig.setShopName(responseBean.getMcid());
        CrmConfig.setMcName(responseBean.getSubShopName());
    }
}
