/*
 * Turns an OkHttp response into one ResultCallback call posted through the given Handler, because
 * OkHttp runs these callbacks on its own threads. The body is logged, checked for emptiness and a
 * 404 page, passed through decryptBody, parsed with Gson into beanClass, and dispatched by its
 * error code. Only network failures and 404 pages are flagged as retryable.
 */
package com.pelribex.server.mobilephone.crm.http;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.data.WriteLogHelper;
import com.pelribex.utils.ActivityStack;

import java.io.IOException;

public class JsonCallback<T extends BaseResponseBean> implements Callback {
    private Handler handler;
    private ResultCallback<T> listener;
    public Class<T> beanClass;

    public JsonCallback(Class<T> beanClass, Handler handler, ResultCallback<T> listener) {
        this.handler = handler;
        this.listener = listener;
        this.beanClass = beanClass;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        if (e != null) {
            e.printStackTrace();
        }

        // Sends an empty message with retry on; ActivityResponseCallback fills in its default
        // retry text.
        notifyError(true, "");
    }

    @Override
    public void onResponse(Response response) throws IOException {
        try {
            String body = response.body().string();

            WriteLogHelper.logCrm(ActivityStack.getInstance().top(), "response", body);

            if (TextUtils.isEmpty(body)) {
                notifyError(false, "服务器无内容返回，请联系后台或请检查云端地址配置是否正确");
                return;
            }
            if (body.startsWith("<html>") && body.contains("HTTP Status 404")) {
                notifyError(true, "连接服务器失败（HTTP Status 404），是否重试？");
                return;
            }
            // The flag stops parsing after a decryption failure, which has already been reported.
            boolean decrypted = true;
            try {
                body = decryptBody(body);
            } catch (Exception e) {
                e.printStackTrace();
                notifyError(false, "解密信息失败");
                decrypted = false;
            }

            if (decrypted) {
                BaseResponseBean bean = new Gson().fromJson(body, beanClass);
                // Codes are compared as strings, and "200" is the only code that yields onSuccess
                // with the parsed bean.
                if ("200".equals(bean.getErrorCode())) {
                    notifySuccess((T) bean);
                } else if (listener.handlesErrorCodes()) {
                    if ("402".equals(bean.getErrorCode())) {
                        notifySuccess(null);
                    } else {
                        String errorText = bean.getErrorText();
                        if (errorText != null) {
                            notifyError(false,errorText);
                        } else {
                            notifyError(false, "接口调用失败 errorCode=" + bean.getErrorCode());
                        }
                    }
                } else if ("400".equals(bean.getErrorCode())) {
                    notifyError(false, bean.getErrorText());
                } else if ("401".equals(bean.getErrorCode())) {
                    notifyError(false, bean.getErrorText());
                } else if ("500".equals(bean.getErrorCode())) {
                    notifyError(false, bean.getErrorText());
                } else {
                    String errorText = bean.getErrorText();
                    if (errorText != null) {
                        notifyError(false,errorText);
                    } else {
                        notifyError(false, "接口调用失败 errorCode=" + bean.getErrorCode());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(false, "" + e.getMessage());
        }
    }


    /**
     * Hook for subclasses to turn the raw body into JSON; anything it throws is reported as a
     * decryption failure.
     */
    protected String decryptBody(String body) throws Exception {
        return body;
    }

    private void notifySuccess(final T data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(data);
            }
        });
    }

    private void notifyError(final boolean retryEnabled, final String resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(retryEnabled, resId);
            }
        });
    }
}
