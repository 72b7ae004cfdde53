/*
 * Polls the order state in a loop. query stores the request and sends it at once, each
 * still-waiting answer schedules the next send on the handler, and any other answer ends the loop
 * with one LoadingCallback call. The request, the cancelled flag and the handler are shared by
 * query, cancel and every answer. All scheduled polls use one Runnable, so a single
 * removeCallbacks in cancel clears any pending poll.
 */
package com.pelribex.server.mobilephone.crm.common;

import android.os.Handler;

import com.pelribex.server.mobilephone.crm.bean.PayResultBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeStatusRequestBean;
import com.pelribex.server.mobilephone.crm.bean.ScanCodeStatusResponseBean;
import com.pelribex.server.mobilephone.crm.http.ActivityResponseCallback;
import com.pelribex.server.mobilephone.crm.http.ApiAction;
import com.pelribex.server.mobilephone.crm.http.rsa.RsaFormRequest;

/**
 * Polls a scan-to-pay order's state every two seconds, over the same channel that placed the
 * order, until it is paid (trade_state "0"), cancelled by the payer ("2") or failed; "1" means
 * still waiting. cancel() stops the polling.
 */
public class ScanCodeHelper {

    private static final long POLL_MILLIS = 2000;

    private final LoadingCallback callback;
    /**
     * new Handler() binds to the Looper of the thread that constructs the helper, so the helper
     * must be made on a thread that has a Looper; the delayed polls run on that thread.
     */
    private final Handler handler = new Handler();
    private ScanCodeStatusRequestBean request;
    /**
     * Checked in every answer: a reply already in flight when cancel is called still arrives, and
     * this flag makes it drop silently instead of reaching the callback.
     */
    private boolean cancelled;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    public ScanCodeHelper(LoadingCallback callback) {
        this.callback = callback;
    }

    public void query(ScanCodeStatusRequestBean request) {
        this.request = request;
        // Cleared so that a helper cancelled earlier can poll again with a new request.
        cancelled = false;
        send();
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(poll);
    }

    private void send() {
        new RsaFormRequest().request(ApiAction.SCAN_CODE_STATUS, request,
                new ActivityResponseCallback<ScanCodeStatusResponseBean>(null, false) {
            @Override
            public void onData(ScanCodeStatusResponseBean response) {
                if (cancelled) {
                    return;
                }
                PayResultBean result = response.getData();
                // ret_code is checked before trade_state, so a failed call reports its ret_msg
                // whatever trade state it carries.
                if (!"0".equals(result.getRet_code())) {
                    callback.onError(result.getRet_msg());
                } else if ("0".equals(result.getTrade_state())) {
                    callback.showLoading();
                } else if ("1".equals(result.getTrade_state())) {
                    // This is the only branch that sends again. For example, three "1" answers
                    // followed by a "0" make four requests spread over about six seconds, and then
                    // one showLoading call.
                    handler.postDelayed(poll, POLL_MILLIS);
                } else if ("2".equals(result.getTrade_state())) {
                    callback.hideLoading();
                } else {
                    // Any other trade_state, including null, ends polling with onError.
                    callback.onError(result.getRet_msg());
                }
            }

            @Override
            public void onMessage(String msg) {
                if (!cancelled) {
                    callback.onError(msg);
                }
            }

            @Override
            public void onRetry() {
            }
        }, ScanCodeStatusResponseBean.class);
    }
}
