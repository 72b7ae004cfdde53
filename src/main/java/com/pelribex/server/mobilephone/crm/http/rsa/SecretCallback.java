/*
 * Response callback for RsaFormRequest that AES-decrypts the Base64 body before JsonCallback
 * parses it; a failed decryption becomes JsonCallback's non-retryable decryption error.
 */
package com.pelribex.server.mobilephone.crm.http.rsa;

import android.os.Handler;

import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.http.JsonCallback;
import com.pelribex.server.mobilephone.crm.http.ResultCallback;

public class SecretCallback<T extends BaseResponseBean> extends JsonCallback {

    public SecretCallback(Class beanClass,Handler handler, ResultCallback listener) {
        super(beanClass,handler,listener);
    }

    @Override
    protected String decryptBody(String body) throws Exception {
        body = AesCrypto.decryptString(body);
        return body;
    }
}
