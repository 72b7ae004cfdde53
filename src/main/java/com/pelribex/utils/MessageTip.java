package com.pelribex.utils;

import android.content.Context;
import android.view.View;

/** A message with an OK button that closes it. */
public class MessageTip extends MessageDialog {

	public MessageTip(Context context) {
		super(context);
	}

	public void show(String message) {
		showMessage(message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
