package com.pelribex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.pelribex.R;

/**
 * Modal spinner shown while a request runs. Back and outside touches cannot close it.
 */
public class LoadingDialog extends Dialog {

	private Activity activity;

	public LoadingDialog(Context context) {
		super(context, R.style.TCSLDialog);
		activity = (Activity) context;
		setContentView(new ProgressBar(context));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		if (!activity.isFinishing()) {
			super.show();
		}
	}
}
