/*
 * Base of the request clients: request routes to a mock server when MockServer is enabled and
 * otherwise to the subclass's doRequest. Subclasses pass the handler to their response callbacks
 * so results are posted back to the thread that built the client.
 */
package com.pelribex.server.mobilephone.crm.http;

import android.os.Handler;

import com.google.gson.Gson;
import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.demo.MockServer;
import com.pelribex.server.mobilephone.crm.mvp.BaseView;
import com.pelribex.utils.AppLog;

public abstract class ApiClientBase {
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so clients must be
     * built on a thread that has a Looper.
     */
    protected Handler handler = new Handler();

    public ApiClientBase(){

    }
    public ApiClientBase(BaseView activity){
        if(activity != null) {
            activity.onAttach();
        }
    }

    public void request(String url, Object data, ResultCallback callback, Class beanClass) {
        if (MockServer.getEnabled()) {
            try {
                String msg = new Gson().toJson(data);
                AppLog.log(FormRequest.class.getName(), "data-->" + msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The mock path ignores beanClass and skips JsonCallback, so onSuccess gets the mock
            // bean whatever its error code.
            demoRequest(url, callback);
        } else {
            doRequest(url, data, callback, beanClass);
        }
    }

    protected void demoRequest(String url, final ResultCallback callback) {
        AppLog.log(FormRequest.class.getName(), "demo:url-->" + url);
        MockServer.respondAfterDelay(url, new MockServer.ResponseCallback() {
            @Override
            public void onResponse(BaseResponseBean bean) {
                callback.onSuccess(bean);
            }
        });
    }

    protected abstract void doRequest(String url, Object data, ResultCallback callback, Class beanClass);
}
