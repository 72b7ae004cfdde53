/*
 * Shows a message-only dialog with both buttons hidden and cancelling turned off, so no user
 * action closes it. setMessage stores the text, applies it at once if the view exists, and shows
 * the dialog unless the activity is finishing.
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

public class TipDialog extends Dialog {

	private Button confirmButton;
	private Button cancelButton;
	private String message;
	private TextView messageView;
	private Activity activity;

	public TipDialog(Context context) {
		super(context, R.style.TCSLDialog);
		// The context must be an Activity for this cast; it is kept for the isFinishing check.
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.util_dialog);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);
		messageView = (TextView) findViewById(R.id.info);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// INVISIBLE keeps the space the buttons take up in the layout, unlike GONE.
		confirmButton.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		messageView.setText(message);
	}

	public void setMessage(String message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(this.message);
		}
		// Each call also calls show, so the same method updates the text of an open dialog.
		if(!activity.isFinishing()){
			show();
		}
	}
}
