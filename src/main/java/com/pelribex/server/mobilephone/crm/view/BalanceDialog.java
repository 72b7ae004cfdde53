/*
 * Builds on InputDialog with an empty message, which setData fills in, and two buttons. Each
 * button closes the dialog before calling the listener, so the listener runs with the dialog
 * already gone.
 */
package com.pelribex.server.mobilephone.crm.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.server.mobilephone.crm.bean.ConsumePrintBean;

/**
 * Offers to pay a consume with what is left on the card when the balance does not cover it.
 */
public class BalanceDialog extends InputDialog {

    public interface BalanceListener {
        void onConfirm();

        void onCancel();
    }

    public BalanceDialog(Activity activity, final BalanceListener listener) {
        // The message starts empty; until setData is called, the info line stays blank.
        super(activity, "");
        addButton("余额支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
        addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }

    /**
     * Returns this so the call can be chained. Only the consume amount is read from printBean, and
     * the balance is shown as given: a consume of 50 with a balance of 30 reads ¥ 50 and ¥ 30.
     */
    public BalanceDialog setData(String balance, ConsumePrintBean printBean) {
        ((TextView) findViewById(R.id.info)).setText("消费金额：¥ " + printBean.getConsume()
                + "\n卡内余额不足，可用余额 ¥ " + balance + " 支付");
        return this;
    }
}
