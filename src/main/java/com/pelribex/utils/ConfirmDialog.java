/*
 * Shows a two-button confirmation dialog that the back key and outside touches cannot close.
 * showMessage and showMessageWithButtons store the message, labels and click listeners in fields
 * and then show the dialog. onCreate runs on the first show and copies those fields into the
 * views. Later calls write to the existing views directly. The dialog is never shown over an
 * activity that is finishing.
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

public class ConfirmDialog extends Dialog {

	private Button confirmButton;
	private Button cancelButton;
	private String message;
	private TextView messageView;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;
	private String confirmText = "确定";
	private String cancelText = "取消";
	private Activity activity;

	/**
	 * The context must be an Activity, or the cast throws ClassCastException; it is kept so that
	 * each show can check isFinishing.
	 */
	public ConfirmDialog(Context context) {
		super(context, R.style.TCSLDialog);
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.util_dialog);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);
		messageView = (TextView) findViewById(R.id.info);
		// With cancelling turned off, closing is left to the two click listeners.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		cancelButton.setVisibility(View.VISIBLE);
		messageView.setText(message);
		confirmButton.setText(confirmText);
		cancelButton.setText(cancelText);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(cancelListener);
	}

	public void showMessage(String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		this.message = message;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		// Resets the labels to their defaults, so custom labels from an earlier
		// showMessageWithButtons call don't carry over.
		this.confirmText = "确定";
		this.cancelText = "取消";
		// messageView stays null until onCreate has run; before that, onCreate picks up the stored
		// fields instead.
		if (messageView != null) {
			messageView.setText(this.message);
			confirmButton.setOnClickListener(this.confirmListener);
			cancelButton.setOnClickListener(this.cancelListener);
		}
		if (confirmButton != null) {
			confirmButton.setText(this.confirmText);
		}
		if (cancelButton != null) {
			cancelButton.setText(this.cancelText);
		}
		// Showing a dialog on a finishing activity's window can throw, so the call is skipped,
		// though the fields still hold the new values.
		if (!activity.isFinishing()) {
			this.show();
		}
	}

	public void showMessageWithButtons(String message, String confirmText, View.OnClickListener confirmListener, String cancelText, View.OnClickListener cancelListener) {
		this.message = message;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		if (messageView != null) {
			messageView.setText(this.message);
			confirmButton.setOnClickListener(this.confirmListener);
			cancelButton.setOnClickListener(this.cancelListener);
		}
		if (confirmButton != null) {
			confirmButton.setText(this.confirmText);
		}
		if (cancelButton != null) {
			cancelButton.setText(this.cancelText);
		}
		if (!activity.isFinishing()) {
			this.show();
		}
	}
}
