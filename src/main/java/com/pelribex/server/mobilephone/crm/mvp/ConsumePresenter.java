/*
 * Works out a card payment. The presenter holds the card details and an Amounts record, recomputes
 * the remaining sum after each change to total, coupon money or score deduction, and pushes all
 * four figures to the view. Points convert to money at scoreRule points per unit. consume fills in
 * fixed area fields and a timestamped serial number, then sends the request. setCardDetail must
 * come before any method that reads cardDetail.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import android.content.Context;

import com.pelribex.server.mobilephone.crm.CrmConfig;
import com.pelribex.server.mobilephone.crm.bean.CardDetailBean;
import com.pelribex.server.mobilephone.crm.bean.ConsumeRequestBean;
import com.pelribex.server.mobilephone.crm.bean.ConsumeResponseBean;
import com.pelribex.server.mobilephone.crm.bean.CouponBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.FormRequest;
import com.pelribex.utils.MoneyFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsumePresenter {

    private ConsumeView view;
    /**
     * Null until setCardDetail; getCoupons, getMaxTicketCount, both score methods,
     * hasEnoughBalance and getBalanceText dereference it.
     */
    private CardDetailBean cardDetail;
    /**
     * resetAmounts replaces this with a fresh zeroed record but does not call refreshAmounts, so
     * the view keeps the old figures until the next setter or score call.
     */
    private Amounts amounts;

    /**
     * scoreDeduction and couponMoney are both subtracted from total, and remaining is what is left
     * after that.
     */
    private class Amounts {
        float total;
        int scoreDeduction;
        int couponMoney;
        float remaining;
    }

    public ConsumePresenter(ConsumeView view) {
        this.view = view;
        amounts = new Amounts();
    }

    public void setCardDetail(CardDetailBean cardDetail) {
        this.cardDetail = cardDetail;
    }

    public CardDetailBean getCardDetail() {
        return cardDetail;
    }

    public List<CouponBean> getCoupons() {
        // Valid coupons come first, followed by the invalid ones, in one new list.
        List<CouponBean> res = new ArrayList<>(cardDetail.getTicketValidInfo());
        res.addAll(cardDetail.getTicketInvalidInfo());
        return res;
    }

    public void consume(Context context, ConsumeRequestBean bean) {
        // The flag and area type are written over whatever the caller set, and the area content
        // comes from the shop id in CrmConfig.
        bean.setIsprepareFlg("0");
        bean.setOperationeareaType("4");
        bean.setOperationeareaContent(CrmConfig.getShopId());
        bean.setPaySerialNo(buildSerialNo());
        // Reads back the serial just set, so the business number equals the pay serial number;
        // this line must stay after setPaySerialNo.
        bean.setBusinessNo(bean.getPaySerialNo());
        new FormRequest(view).request(ApiAction.CONSUME, bean, new ActivityResponseCallback<ConsumeResponseBean>(context, true) {
            @Override
            public void onData(ConsumeResponseBean response) {
                view.onConsumeSuccess(response);
            }

            @Override
            public void onMessage(String message) {
                view.onConsumeError(message);
            }

            @Override
            public void onRetry() {
                view.onConsumeFinished();
            }
        }, ConsumeResponseBean.class);
    }

    // Serial number: "ZNPOS-" + shop id + "-" + timestamp to the millisecond
    private String buildSerialNo() {
        StringBuffer sb = new StringBuffer();
        sb.append("ZNPOS-").append(CrmConfig.getShopId()).append("-");
        sb.append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        return sb.toString();
    }

    public int getMaxTicketCount() {
        // Throws NumberFormatException when the card's max ticket count is not an integer string.
        return Integer.parseInt(cardDetail.getMaxTicketCount());
    }

    public String getRemainingText(){
        return MoneyFormat.format2(amounts.remaining);
    }

    public String getCouponMoneyText(){
        return amounts.couponMoney+"";
    }

    public String getDeductionText(){
        return amounts.scoreDeduction+"";
    }

    public void resetAmounts(){
        amounts = new Amounts();
    }

    public String getPayableText(){
        // This is not clamped the way remaining is: a total of 10 with couponMoney 15 gives the
        // text "-5.0".
        return amounts.total - amounts.scoreDeduction - amounts.couponMoney +"";
    }

    public void setTotalMoney(float total){
        amounts.total = total;
        refreshAmounts();
    }

    public void setCouponMoney(int couponMoney){
        amounts.couponMoney = couponMoney;
        refreshAmounts();
    }

    // Deducts as much as the card's score allows, capped by the configured limit and the amount still due
    public void applyScoreDeduction() {
        // Example: scoreToMoney "50", cardScore "3000", scoreRule "100" gives maxMoney 30 and
        // ceiling 30. If total - couponMoney is 20, the deduction becomes 20 * 100 = 2000 points
        // and scoreDeduction = 20. The view gets points; the amounts store money.
        int ceiling = (int) Double.parseDouble(cardDetail.getScoreToMoney());
        int totalPoints = Integer.parseInt(cardDetail.getCardScore());
        float rule = Float.parseFloat(cardDetail.getScoreRule());
        // The cast truncates: 3050 points at rule 100 give 30.5, kept as 30.
        int maxMoney = (int) (totalPoints / rule);
        if (ceiling > maxMoney) {
            ceiling = maxMoney;
        }
        int deduction = (int) (ceiling * rule);
        if (ceiling > amounts.total - amounts.couponMoney) {
            // The inner cast drops the fractional part of the amount due before converting to
            // points, so 20.7 becomes 20 and then 2000 points at rule 100.
            deduction = (int) ((int) (amounts.total - amounts.couponMoney) * rule);
        }
        // This goes negative when couponMoney exceeds total.
        if (deduction < 0) {
            deduction = 0;
        }
        // Converts points back to money with truncation, e.g. 2050 points at rule 100 give 20.
        amounts.scoreDeduction = (int) (deduction / rule);
        view.onPointsDeducted(deduction);
        refreshAmounts();
    }

    // Clamps the entered points to what the card and the total allow; the view is told only when the value changed
    public void applyScoreLimit(int limitPoints) {
        int remainingPoints;
        int ceiling = (int) Double.parseDouble(cardDetail.getScoreToMoney());
        int totalPoints = Integer.parseInt(cardDetail.getCardScore());
        float rule = Float.parseFloat(cardDetail.getScoreRule());
        // Example: with scoreToMoney "50", cardScore "3000" and scoreRule "100", 5000 exceeds
        // 3000, so the card limit is 3000 points. Entering 2500 keeps 2500, but a total of 20 caps
        // it at 2000. Since 2000 differs from 2500, the view is sent 2000 and scoreDeduction
        // becomes 20.
        if (ceiling * rule > totalPoints) {
            remainingPoints = totalPoints;
        } else {
            remainingPoints = (int) (ceiling * rule);
        }
        if (limitPoints <= remainingPoints) {
             remainingPoints = limitPoints;
        }
        // This cap uses total alone, while applyScoreDeduction caps by total minus couponMoney.
        int max = (int) (amounts.total * rule);
        if (remainingPoints > max) {
            remainingPoints = max;
        }
        if (remainingPoints != limitPoints) {
            view.onPointsDeducted(remainingPoints);
        }
        amounts.scoreDeduction = (int) (remainingPoints/ rule);
        refreshAmounts();
    }

    public boolean isFullyPaid(){
        // The integer coupon and deduction sums are compared with the float total, and equality
        // counts as fully paid.
        return (amounts.couponMoney+ amounts.scoreDeduction)>=amounts.total;
    }

    private void refreshAmounts(){
        // setTotalMoney, setCouponMoney and both score methods end here, so remaining is rebuilt
        // from the current three inputs each time.
        amounts.remaining = amounts.total - amounts.couponMoney - amounts.scoreDeduction;
        if (amounts.remaining<0){
            amounts.remaining = 0;
        }
        view.updateAmounts(amounts.total, amounts.scoreDeduction, amounts.couponMoney, amounts.remaining);
    }


    public boolean hasEnoughBalance(){
        float balance = Float.parseFloat(cardDetail.getBalanceMoney());
        // Compares against the clamped remaining, so a fully covered payment passes with any
        // non-negative balance.
        return balance-amounts.remaining>=0;
    }

    public String getBalanceText(){
        return MoneyFormat.format2(cardDetail.getBalanceMoney());
    }

}
