/*
 * Adapts raw request results into screen hooks, and each result first calls onDetach on a BaseView
 * context, pairing with the onAttach done by ApiClientBase's BaseView constructor. Successes go to
 * onData. Errors go to onMessage, unless both retry flags hold and the context is a live Activity,
 * in which case a confirm dialog offers onRetry instead.
 */
package com.pelribex.server.mobilephone.crm.http;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.pelribex.R;
import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;
import com.pelribex.server.mobilephone.crm.mvp.BaseView;
import com.pelribex.utils.ConfirmDialog;

public abstract class ActivityResponseCallback<T extends BaseResponseBean> implements ResultCallback<T> {
    private Context context;
    private ConfirmDialog dialog;
    private boolean retryEnabled;

    public ActivityResponseCallback(Context context, boolean retryEnabled) {
        this.context = context;
        this.retryEnabled = retryEnabled;
        if (context != null) {
            // The dialog exists only with a non-null context, and showRetryDialog does nothing
            // without it.
            dialog = new ConfirmDialog(context);
        }
    }

    @Override
    public void onSuccess(T bean) {
        if(context instanceof BaseView){
            ((BaseView)context).onDetach();
        }
        onData(bean);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onError(boolean retryEnabled, String msg) {
        if(context instanceof BaseView){
            ((BaseView)context).onDetach();
        }

        // Both flags must hold: the argument says the failure is retryable (JsonCallback sets it
        // for network failures and 404 pages), and the field says this caller wants retries.
        if (retryEnabled) {
            if( shouldSkipRetry() ){
                // Returning here delivers nothing, so neither the dialog nor onMessage runs.
                return;
            }

            // Offer a retry dialog only while the hosting activity is still alive
            if (this.retryEnabled && context instanceof Activity && !((Activity) context).isDestroyed()) {
                showRetryDialog(msg);
                return;
            }
        }
        onMessage(msg);
    }

    public boolean shouldSkipRetry(){
        return false;
    }

    @Override
    public boolean handlesErrorCodes() {
        return false;
    }

    private void showRetryDialog(String msg) {
        if (dialog != null) {
            onRetryPrepare();

            if (TextUtils.isEmpty(msg)) {
                // JsonCallback passes an empty message for network failures, so this resource text
                // fills it.
                msg = context.getString(R.string.ReTryConnect);
            }

            dialog.showMessage(msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public void onRetryPrepare(){

    }

    public abstract void onRetry();

    public abstract void onMessage(String msg);

    public abstract void onData(T bean);
}
