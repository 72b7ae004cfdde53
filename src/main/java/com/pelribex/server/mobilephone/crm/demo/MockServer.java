/*
 * Serves canned responses in place of network calls. buildResponse maps an ApiAction name to a
 * bean built by the demo classes, and respondAfterDelay hands that bean to a callback after a
 * short delay. A static flag records whether this mode is on; it is only stored and read here.
 */
package com.pelribex.server.mobilephone.crm.demo;

import android.os.Handler;

import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.demo.bean.ConsumeDemo;
import com.pelribex.server.mobilephone.crm.demo.bean.CrmInforDemo;
import com.pelribex.server.mobilephone.crm.demo.bean.LoginDemo;
import com.pelribex.server.mobilephone.crm.demo.bean.PreChargeDemo;
import com.pelribex.server.mobilephone.crm.demo.bean.QueryCardByMobileDemo;
import com.pelribex.server.mobilephone.crm.demo.bean.QueryCardDemo;
import com.pelribex.server.mobilephone.crm.demo.bean.SaleCardDemo;
import com.pelribex.server.mobilephone.crm.demo.bean.ScanCodeDemo;
import com.pelribex.server.mobilephone.crm.demo.bean.ScanCodeStatusDemo;
import com.pelribex.server.mobilephone.crm.demo.bean.WorkCountDemo;
import com.pelribex.server.mobilephone.crm.http.ApiAction;

public class MockServer {



    /**
     * Shared by every caller in the process; false until setEnabled(true) is called.
     */
    private static boolean enabled = false;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        MockServer.enabled = enabled;
    }

    public interface ResponseCallback {
        void onResponse(BaseResponseBean response);
    }

    public static void respondAfterDelay(final String action, final ResponseCallback callback) {
        // A Handler made with no Looper binds to the calling thread's Looper, so this must be
        // called on a thread that has one, and the callback then runs on that same thread about
        // 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The response is built when the delay ends, not at call time.
                callback.onResponse(buildResponse(action));
            }
        }, 500);
    }

    /**
     * Picks the bean by exact string match on the action; action must not be null, since equals is
     * called on it.
     */
    public static BaseResponseBean buildResponse(String action) {
        // These code and text values survive only for an action that matches none of the branches;
        // each known action replaces the whole object with a new bean.
        BaseResponseBean response = new BaseResponseBean();
        response.setReturnCode("1");
        response.setErrorCode("200");
        response.setErrorText("success");
        //登录响应
        if (action.equals(ApiAction.LOGIN)) {
            response = LoginDemo.getLoginBean();
        }
        //结构信息响应
        else if (action.equals(ApiAction.CRM_INFO)) {
            response = CrmInforDemo.getCrmInforBean();
        }
        //售卡响应
        else if (action.equals(ApiAction.SALE_CARD)) {
            response = SaleCardDemo.getSaleCardBean();

        }
        //预充值响应
        else if (action.equals(ApiAction.PRE_CHARGE)) {
            response = PreChargeDemo.getPreChargeBean();
        }
        //充值响应
        else if (action.equals(ApiAction.REAL_CHARGE)) {
            response = PreChargeDemo.getRealChargeBean();
        }
        //卡信息查询响应
        else if (action.equals(ApiAction.QUERY_CARD)) {
            response = QueryCardDemo.getQueryCardBean();
        }
        //根据手机号查找会员卡列表响应
        else if (action.equals(ApiAction.QUERY_CARD_BY_MOBILE)) {
            response = QueryCardByMobileDemo.getQueryCardByMobileBean();
        }
        //工作交接信息响应
        else if (action.equals(ApiAction.WORK_COUNT)) {
            response = WorkCountDemo.getWorkCountBean();
        }
        //消费响应
        else if (action.equals(ApiAction.CONSUME)) {
            response = ConsumeDemo.getConsumeBean();
        }
        //发送支付请求响应
        else if (action.equals(ApiAction.SCAN_CODE)) {
            response = ScanCodeDemo.getScanCodeResponseBean();
        }
        //发送获取支付结果
        else if (action.equals(ApiAction.SCAN_CODE_STATUS)) {
            response = ScanCodeStatusDemo.getScanCodeStatusResponseBean();
        }
        return response;
    }

}
