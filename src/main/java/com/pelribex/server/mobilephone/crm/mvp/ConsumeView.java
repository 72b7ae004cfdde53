/*
 * Receives ConsumePresenter's recomputed amounts, the score points it settles on, and the consume
 * request's outcome.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import com.pelribex.server.mobilephone.crm.bean.ConsumeResponseBean;

public interface ConsumeView extends BaseView {

    /**
     * Called from refreshAmounts; total arrives as the presenter's float widened to double.
     */
    void updateAmounts(double total, int deduction, int couponMoney, float remaining);
    void onConsumeSuccess(ConsumeResponseBean responseBean);
    /**
     * points is in score points, not money.
     */
    void onPointsDeducted(int points);

    void onConsumeError(String msg);
    void onConsumeFinished();
}
