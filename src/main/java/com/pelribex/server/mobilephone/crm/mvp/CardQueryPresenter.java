/*
 * Looks up a card either by mobile number or by card number, choosing the route from the keyword's
 * length. Each route reports its result, error and retry path through its own view callbacks. Both
 * requests pass the view to FormRequest and build their callback from the given context.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import android.content.Context;

import com.pelribex.server.mobilephone.crm.bean.QueryCardByMobileRequestBean;
import com.pelribex.server.mobilephone.crm.bean.QueryCardByMobileResponseBean;
import com.pelribex.server.mobilephone.crm.bean.QueryCardRequestBean;
import com.pelribex.server.mobilephone.crm.bean.QueryCardResponseBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.FormRequest;

public class CardQueryPresenter {

    private CardQueryView view;

    public CardQueryPresenter(CardQueryView view) {
        this.view = view;
    }

    // An 11-character keyword is treated as a mobile number, anything else as a card number
    public void queryCard(Context context, String keyword){
        // For example, a 10- or 12-character keyword goes to queryByCardNo; only exactly 11
        // characters reach queryByMobile.
        if (keyword.length()==11){
            queryByMobile(context, keyword);
        }else{
            queryByCardNo(context, keyword);
        }
    }

    private void  queryByMobile(Context context,String username){
        QueryCardByMobileRequestBean requestBean = new QueryCardByMobileRequestBean();
        // The keyword is sent as the open id with app type "MOBILE", and this route answers with
        // QueryCardByMobileResponseBean rather than QueryCardResponseBean.
        requestBean.setOpenId(username);
        requestBean.setApptype("MOBILE");
        new FormRequest(view).request(ApiAction.QUERY_CARD_BY_MOBILE, requestBean, new ActivityResponseCallback<QueryCardByMobileResponseBean>(context, true) {
            @Override
            public void onData(QueryCardByMobileResponseBean responseBean) {
                view.onMobileCardLoaded(responseBean);
            }

            @Override
            public void onMessage(String message) {
                view.onMobileQueryError(message);
            }

            @Override
            public void onRetry() {
                view.onMobileQueryFinished();
            }
        }, QueryCardByMobileResponseBean.class);
    }

    /**
     * Public, so callers can skip the length check in queryCard and query a card number directly;
     * the request always asks for no password with "NOTNEED".
     */
    public void queryByCardNo(Context context, String cardno){
        QueryCardRequestBean requestBean = new QueryCardRequestBean();
        requestBean.setCardno(cardno);
        requestBean.setNeedpwd("NOTNEED");
        new FormRequest(view).request(ApiAction.QUERY_CARD, requestBean, new ActivityResponseCallback<QueryCardResponseBean>(context, true) {
            @Override
            public void onData(QueryCardResponseBean responseBean) {
                view.onCardLoaded(responseBean);
            }

            @Override
            public void onMessage(String message) {
                view.onCardQueryError(message);
            }

            @Override
            public void onRetry() {
                view.onCardQueryFinished();
            }
        }, QueryCardResponseBean.class);
    }
}
