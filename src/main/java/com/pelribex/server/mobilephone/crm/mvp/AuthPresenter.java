/*
 * Loads the login-info list from the CRM info endpoint, picks the entry whose login id matches the
 * given one, and stores that entry's operation auths in the CrmSession singleton before telling
 * the view it succeeded. A failure message goes to onAuthError, and the callback's onRetry path
 * goes to onAuthFinished.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import android.content.Context;

import com.pelribex.server.mobilephone.crm.session.CrmSession;
import com.pelribex.server.mobilephone.crm.bean.AuthBean;
import com.pelribex.server.mobilephone.crm.bean.CrmInforRequestBean;
import com.pelribex.server.mobilephone.crm.bean.CrmInforResponseBean;
import com.pelribex.server.mobilephone.crm.bean.LoginInfoBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.FormRequest;

import java.util.ArrayList;
import java.util.List;

public class AuthPresenter {
    private AuthView view;

    public AuthPresenter(AuthView view) {
        this.view = view;
    }

    public void loadAuth(final String loginId, Context context) {
        CrmInforRequestBean bean = new CrmInforRequestBean();
        List<String> list = new ArrayList<>();
        list.add("LOGININFOLIST");
        bean.setSearchType(list);
        new FormRequest().request(ApiAction.CRM_INFO, bean, new ActivityResponseCallback<CrmInforResponseBean>(context, false) {
            @Override
            public void onData(CrmInforResponseBean response) {
                // When no entry matches, findAuthForLogin returns null and that null is stored in
                // the session, yet onAuthSuccess is still called.
                AuthBean auth = findAuthForLogin(loginId, response);
                CrmSession.getInstance().setAuth(auth);
                view.onAuthSuccess();
            }

            @Override
            public void onMessage(String message) {
                view.onAuthError(message);
            }

            @Override
            public void onRetry() {
                view.onAuthFinished();
            }
        }, CrmInforResponseBean.class);
    }

    /**
     * Scans in list order and returns on the first equal login id, so a later entry with the same
     * id is never reached.
     */
    private AuthBean findAuthForLogin(String loginId, CrmInforResponseBean crmInfo) {
        for (LoginInfoBean loginInfoBean : crmInfo.getLoginInfoList()) {
            if (loginInfoBean.getLoginId().equals(loginId)) {
                return loginInfoBean.getOperationAuths();
            }
        }
        return null;
    }

}
