/*
 * Fetches the shop's work counts from midnight today until now and offers two helpers for the
 * response. One keeps only payment rows with a positive sum; the other adds three money fields
 * into one display string.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import android.content.Context;

import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.bean.ChargePayBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountRequestBean;
import com.pelribex.server.mobilephone.crm.bean.WorkCountResponseBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.FormRequest;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkCountPresenter {
    private WorkCountView view;

    public WorkCountPresenter(WorkCountView view) {
        this.view = view;
    }

    // Requests the counts from the start of today until now
    public WorkCountRequestBean loadWorkCount(Context context) {
        WorkCountRequestBean requestBean = new WorkCountRequestBean();
        requestBean.setOperationeareaType("4");
        requestBean.setOperationeareaContent(CrmConfig.getShopId());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        requestBean.setEndTime(now);
        // The begin time is the date part of now (the text before the space) with " 00:00:00"
        // appended, so both bounds share the same day and format.
        String beginTime = now.split(" ")[0].concat(" 00:00:00");
        requestBean.setBeginTime(beginTime);
        new FormRequest(view).request(ApiAction.WORK_COUNT, requestBean, new ActivityResponseCallback<WorkCountResponseBean>(context, true) {
            @Override
            public void onData(WorkCountResponseBean responseBean) {
                view.onWorkCountLoaded(responseBean);
            }

            @Override
            public void onMessage(String message) {
                view.onWorkCountError(message);
            }

            @Override
            public void onRetry() {
                view.initExtras();
            }
        }, WorkCountResponseBean.class);
        // Returns the bean that was sent, with its begin and end times filled in, so callers can
        // reuse the range.
        return requestBean;
    }

    public List<ChargePayBean> filterPositivePayments(List<ChargePayBean> raws) {
        List<ChargePayBean> res = new ArrayList<>();
        for (ChargePayBean bean : raws) {
            try {
                // A sumMoney that is null or fails to parse throws, and that row is skipped after
                // the stack trace is printed; zero and negative sums are dropped too.
                double sum = Double.parseDouble(bean.getSumMoney());
                if (sum > 0) {
                    res.add(bean);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return res;
    }

    public String formatTotalMoney(WorkCountResponseBean workCountResponseBean){
        String moneyText = "¥ ";
        try {
            // Adds the exchange, real and ticket amounts exactly with BigDecimal, so "10", "20"
            // and "0.5" give "¥ 30.5". If any value is missing or unparseable, the bare "¥ " set
            // above is returned.
            BigDecimal total = new BigDecimal(workCountResponseBean.getData().getExchangeMoney()).add(new BigDecimal(workCountResponseBean.getData().getRealMoney())).add(new BigDecimal(workCountResponseBean.getData().getTicketMoney()));
            moneyText = "¥ " + total.doubleValue();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return moneyText;
    }

}
