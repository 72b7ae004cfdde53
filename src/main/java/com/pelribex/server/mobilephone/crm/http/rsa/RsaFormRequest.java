/*
 * Sends a form POST whose JSON payload is AES-encrypted with AesCrypto's fixed key and posted as
 * "data". A "tcslKey" header holds that key string plus "_" and the current time in milliseconds,
 * RSA-encrypted with an embedded public key and then Base64-encoded. Unlike FormRequest it adds no
 * "systype" field and has no BaseView constructor. SecretCallback AES-decrypts each response
 * before JsonCallback parses it.
 */
package com.pelribex.server.mobilephone.crm.http.rsa;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.data.WriteLogHelper;
import com.pelribex.server.mobilephone.crm.http.ApiClientBase;
import com.pelribex.server.mobilephone.crm.http.HttpClientHolder;
import com.pelribex.server.mobilephone.crm.http.ResultCallback;
import com.pelribex.utils.ActivityStack;

public class RsaFormRequest extends ApiClientBase {

    public RsaFormRequest(){

    }

    @Override
    protected void doRequest(String url, Object data, ResultCallback callback, Class beanClass) {
        String msg = new Gson().toJson(data);
        if(ActivityStack.getInstance().top() != null) {
            WriteLogHelper.logCrm(ActivityStack.getInstance().top(), url, msg);
        }

        FormEncodingBuilder builder = new FormEncodingBuilder();
        try {
            try {
                msg = AesCrypto.encryptString(msg);
            }catch (Exception e){
                e.printStackTrace();
                callback.onError(false,"请检查注册码是否正确");
                return;
            }
            builder.add("data",msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Request.Builder builderq = new Request.Builder();
        try {
            builderq.url(url);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
            callback.onError(false,"请检查云端地址是否配置错误");
            return;
        }
        // AES key plus timestamp, RSA-encrypted with the server's public key, sent as a header
        String key = "AES_KEY_PLACEHOLDER";
        key += "_"+System.currentTimeMillis();
        try {
            // rsaEncrypt splits input over 117 bytes into several RSA blocks, and the joined
            // result is Base64-encoded for the header.
            byte[] keyByte  = RsaCipher.rsaEncrypt(key.getBytes(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCOSPtAb+I1qFyYJupADUyVvcGLFM12FK1OnJPzOgthkejVao+olC6U5ORWxEFe5+BjFQx62LZ6YIpMSlDljr/CepQFQymCjvA7HTN8H6tDokJPkQET9iEpoKQmcs0zGsV/kJ87RXBw8dJnpI3f0HEWxHq2fjo1gCKJ/US7eeTUEwIDAQAB");
            key = Base64Utils.encodeBase64(keyByte);
        }catch (Exception e){
            e.printStackTrace();
        }
        Request request = builderq
                .header("tcslKey",key)
                .post(builder.build())
                .build();

        HttpClientHolder.getInstance().getClient()
                .newCall(request)
                .enqueue(new SecretCallback<BaseResponseBean>(beanClass,handler,callback));
    }
}
