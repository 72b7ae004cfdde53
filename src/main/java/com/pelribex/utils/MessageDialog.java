/*
 * Lets the message and listener be given before or after the views exist: showMessage stores them
 * and, once onCreate has run, also writes them to the views, while onCreate, run on the first
 * show, applies the stored values. No show happens while the owning activity is finishing.
 */
package com.pelribex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelribex.R;

/**
 * One-button message dialog on the layout of ConfirmDialog, with the cancel button gone. The
 * listener must call dismiss().
 */
public class MessageDialog extends Dialog {

	private Button confirmButton;
	private TextView messageView;
	private String message;
	private View.OnClickListener confirmListener;
	private Activity activity;

	public MessageDialog(Context context) {
		super(context, R.style.TCSLDialog);
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.util_dialog);
		confirmButton = (Button) findViewById(R.id.confirm);
		messageView = (TextView) findViewById(R.id.info);
		findViewById(R.id.cancel).setVisibility(View.GONE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		messageView.setText(message);
		confirmButton.setOnClickListener(confirmListener);
	}

	public void showMessage(String message, View.OnClickListener confirmListener) {
		this.message = message;
		this.confirmListener = confirmListener;
		// Null until onCreate has run; until then the stored fields are applied there.
		if (messageView != null) {
			messageView.setText(message);
			confirmButton.setOnClickListener(confirmListener);
		}
		// A skipped show still keeps the message and listener for a later call.
		if (!activity.isFinishing()) {
			this.show();
		}
	}
}
