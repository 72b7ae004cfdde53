/*
 * Converts between JSON text and the push beans with Gson. Outgoing registration and receipt
 * messages are built here. Each incoming message is first read as a base bean, and its pushAction
 * picks the MessageListener callback. The listener must be set before dispatchMessage runs.
 */
package com.pelribex.push.net;

import com.google.gson.Gson;
import com.pelribex.push.bean.BaseInteractionBean;
import com.pelribex.push.bean.PushReceiveBean;
import com.pelribex.push.bean.RegistRequestBean;

/**
 * 接收并分发消息
 */
public class MessageCodec {
    private final String tag = "PushService-Message";

    private MessageListener listener;

    public interface MessageListener {
        void onRegistError(String msg);

        void onRegistSuccess();

        void onReceivePush(PushReceiveBean bean);

        void onReceivePushError(String msg);

        void onUnknownMessage(String msg);
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * A registration reply succeeds only when it echoes action ID 00010002, the ID that
     * buildRegisterRequest sends. Actions other than regEquInfo and downPayInfo are ignored with
     * no callback.
     */
    public void dispatchMessage(String message) {
        Gson gson = new Gson();
        try {
            BaseInteractionBean base = gson.fromJson(message, BaseInteractionBean.class);
            if ("regEquInfo".equals(base.getPushAction())) {
                if ("00010002".equals(base.getPushActionID())) {
                    listener.onRegistSuccess();
                } else {
                    listener.onRegistError("注册失败");
                }
            } else if ("downPayInfo".equals(base.getPushAction())) {
                // Payment messages are parsed a second time into the full bean. An exception here,
                // including one thrown by onReceivePush, is reported as a push error, not as an
                // unknown message.
                try {
                    PushReceiveBean receive = gson.fromJson(message, PushReceiveBean.class);
                    listener.onReceivePush(receive);
                } catch (Exception e) {
                    listener.onReceivePushError("解析推送信息错误");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            listener.onUnknownMessage(message);
            e.printStackTrace();
        }
    }

    public String buildRegisterRequest(String equId, String equDesp) {
        Gson gson = new Gson();
        RegistRequestBean request = new RegistRequestBean();
        request.setEquDesp(equDesp);
        request.setEquID(equId);
        request.setPushAction("regEquInfo");
        request.setPushActionID("00010002");
        return gson.toJson(request);
    }

    public String buildReceiveReply(String pushActionId) {
        Gson gson = new Gson();
        BaseInteractionBean replyBean = new BaseInteractionBean();
        // The reply carries the incoming pushActionID back under the action downPayInfoReply.
        replyBean.setPushAction("downPayInfoReply");
        replyBean.setPushActionID(pushActionId);
        return gson.toJson(replyBean);
    }

}
