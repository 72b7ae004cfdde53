/*
 * Builds a text key's view as one centred TextView, which createView makes and getView returns,
 * and copies only the style fields that are set. getView returns null until createView has run.
 */
package com.dalvalio.lib.keyboard.f.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalvalio.lib.keyboard.core.TextKey;

public class TextKeyView extends TextKey {
	private TextView textView;

	@Override
	public View getView() {
		return textView;
	}

	@Override
	public View createView(Context context) {
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// 0 marks an unset colour and -1 an unset size; either keeps the TextView default.
		if (textColor != 0) {
			textView.setTextColor(textColor);
		}
		if (text != null) {
			textView.setText(text);
		}
		if (textSize != -1) {
			textView.setTextSize(textSize);
		}
		if (backgroundResId != -1) {
			textView.setBackgroundResource(backgroundResId);
		}
		// This is set after the resource background, so a drawable takes precedence.
		if (backgroundDrawable != null) {
			textView.setBackgroundDrawable(backgroundDrawable);
		}
		return textView;
	}

}
