/*
 * Sends a request as a form POST: the payload is serialised to JSON, logged against the top
 * activity, AES-encrypted with the app id as key, and posted as "data" with the company id as
 * "systype". Setup failures go straight to the callback on the calling thread with retry off, and
 * each returns before any network call. JsonCallback handles the response, and its decryptBody
 * leaves the body unchanged.
 */
package com.pelribex.server.mobilephone.crm.http;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.data.WriteLogHelper;
import com.pelribex.server.mobilephone.crm.mvp.BaseView;
import com.pelribex.utils.ActivityStack;

import java.security.InvalidKeyException;

public class FormRequest extends ApiClientBase{

    public FormRequest(){

    }

    public FormRequest(BaseView activity){
        super(activity);
    }

    @Override
    public void doRequest(String url, Object data, ResultCallback callback, Class beanClass) {
        String msg = new Gson().toJson(data);
        if(ActivityStack.getInstance().top() != null) {
            WriteLogHelper.logCrm(ActivityStack.getInstance().top(), url, msg);
        }

        FormEncodingBuilder builder = new FormEncodingBuilder();
        try {
            String secrectKey = CrmConfig.getAppId();
            String secretMsg = "";
            try {
                AesCipher aesCipher = new AesCipher(secrectKey);
                secretMsg = aesCipher.encrypt(msg);

            }catch (InvalidKeyException e){
                e.printStackTrace();
                callback.onError(false,"请检查注册码是否正确");
                return;
            }

            builder.add("data", secretMsg);
            builder.add("systype", CrmConfig.getCompanyId());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(false,"数据加密失败");
            return;
        }

        Request.Builder builderq = new Request.Builder();
        try {
            builderq.url(url);
        }catch(IllegalArgumentException e){
            e.printStackTrace();
            callback.onError(false,"请检查云端地址是否配置错误");
            return;
        }
        Request request = builderq
                .post(builder.build())
                .build();

        HttpClientHolder.getInstance().getClient()
                .newCall(request)
                .enqueue(new JsonCallback<BaseResponseBean>(beanClass,handler,callback));
    }
}
