/*
 * newInstance stores the arguments and makes the dialog non-cancellable. onCreateView builds a
 * padded, centered text view and starts a timer that rewrites the tip with the seconds left once
 * per second. When the time runs out, the timeout listener decides what becomes of the dialog;
 * only without a listener does the dialog dismiss itself. onDestroyView cancels the timer so it
 * stops writing to a view that is gone.
 */
package com.pelribex.pubview;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * A wait that cannot be cancelled: shows the tip ("tips") with the seconds left of "time" (ms) and
 * tells its listener when the time is up.
 */
public class CountDownWaitDialog extends DialogFragment {

	public interface OnTimeoutListener {
		void onTimeout(CountDownWaitDialog dialog);
	}

	private OnTimeoutListener timeoutListener;
	private CountDownTimer timer;
	private TextView tipText;

	public static CountDownWaitDialog newInstance(Bundle args) {
		CountDownWaitDialog dialog = new CountDownWaitDialog();
		dialog.setArguments(args);
		dialog.setCancelable(false);
		return dialog;
	}

	public void setOnTimeoutListener(OnTimeoutListener listener) {
		this.timeoutListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		tipText = new TextView(getActivity());
		tipText.setGravity(Gravity.CENTER);
		// 24 dp converted to pixels: at density 2.0 the padding is 48 px.
		int pad = (int) (24 * getResources().getDisplayMetrics().density);
		tipText.setPadding(pad, pad, pad, pad);
		final String tips = getArguments().getString("tips");
		tipText.setText(tips);
		timer = new CountDownTimer(getArguments().getLong("time"), 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 2500 ms left shows as 2s.
				tipText.setText(tips + "\n" + (millisUntilFinished / 1000) + "s");
			}

			@Override
			public void onFinish() {
				if (timeoutListener != null) timeoutListener.onTimeout(CountDownWaitDialog.this);
				else dismissAllowingStateLoss();
			}
		}.start();
		return tipText;
	}

	@Override
	public void onDestroyView() {
		timer.cancel();
		super.onDestroyView();
	}
}
