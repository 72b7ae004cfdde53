/*
 * Shows a non-cancellable countdown dialog and, if the count runs out before anything else closes
 * it, dismisses itself and calls the timeout listener. onCreateDialog resets the count to sixty
 * seconds, shows it and posts the first tick. Each tick, one second after the last, lowers the
 * count and either posts itself again or ends the wait. onDestroyView removes any pending tick, so
 * closing the dialog early stops the countdown and the listener is not called.
 */
package com.pelribex.server.mobilephone.crm.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelribex.R;

/**
 * Waits for the payer to pay a scanned order, counting down; when time runs out it closes and
 * tells its timeout listener.
 */
public class PayWaitDialog extends DialogFragment {

    /**
     * Called only after the dialog has dismissed itself because the count reached zero.
     */
    public interface OnTimeoutListener {
        void onTimeout();
    }

    private static final int TIMEOUT_SECONDS = 60;

    private final Handler handler = new Handler();
    private OnTimeoutListener timeoutListener;
    private TextView text;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The count is lowered before it is checked, so sixty ticks take it from 60 to 0. The
            // dialog shows 60 down to 1, and the sixtieth tick, about a minute in, times out
            // without ever showing 0.
            secondsLeft--;
            if (secondsLeft > 0) {
                showSecondsLeft();
                handler.postDelayed(this, 1000);
            } else {
                // Allowing state loss lets the timeout dismiss the dialog even after the host
                // activity has saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
                if (timeoutListener != null) {
                    timeoutListener.onTimeout();
                }
            }
        }
    };

    public void setTimeoutListener(OnTimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        text = new TextView(getActivity());
        text.setPadding(48, 48, 48, 48);
        Dialog dialog = new Dialog(getActivity(), R.style.TCSLDialog);
        secondsLeft = TIMEOUT_SECONDS;
        showSecondsLeft();
        handler.postDelayed(tick, 1000);
        return dialog;
    }

    /** The text is the fragment's view, set into the dialog, so isVisible() tells whether it shows. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return text;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(tick);
        super.onDestroyView();
    }

    private void showSecondsLeft() {
        text.setText("等待顾客支付… " + secondsLeft + "秒");
    }
}
