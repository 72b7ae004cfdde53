/*
 * Shows a dialog with a title and a decimal text field that the back key and outside touches
 * cannot close. showInput stores the title, listeners, input type and default text, then shows the
 * dialog. onCreate applies the stored values on the first show, and later calls write them
 * straight to the existing views. getText returns the field's current text, and dismiss hides the
 * soft keyboard before closing.
 */
package com.pelribex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelribex.R;

public class InputDialog extends Dialog {

	private Button confirmButton;
	private Button cancelButton;
	private String title;
	private TextView titleView;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;
	private EditText editText;
	/**
	 * The decimal flag is the base value; showInput ORs each caller's type into this field, so
	 * flags pile up across calls on the same instance.
	 */
	private int inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL;
	private String defaultText;
	private final InputMethodManager inputMethodManager;
	private final Activity activity;

	public InputDialog(Context context) {
		super(context, R.style.TCSLDialogWithInput);
		activity = (Activity) context;
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private InputFilter decimalFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Log.i("", "source=" + source + ",start=" + start + ",end=" + end + ",dest=" + dest.toString() + ",dstart=" + dstart + ",dend=" + dend);
			// When the field is empty and "." is typed, "0." is inserted instead.
			if (dest.length() == 0 && source.equals(".")) {
				return "0.";
			}
			// Any insertion is refused while the existing text already has exactly two digits
			// after the first point, wherever the cursor is. For example, "3.14" blocks more input
			// while "3.1" still takes one more digit. Deletions still apply, because their source
			// is already empty.
			String[] text = dest.toString().split("\\.");
			if (text.length > 1 && text[1].length() == 2) {
				return "";
			}
			// Returning null keeps the source text unchanged.
			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.util_et_dialog);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);
		titleView = (TextView) findViewById(R.id.title);
		editText = (EditText) findViewById(R.id.content);
		findViewById(R.id.warning).setVisibility(View.GONE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(cancelListener);
		titleView.setText(title);
		editText.setInputType(inputType);
		editText.setFilters(new InputFilter[] { decimalFilter });
		if (!TextUtils.isEmpty(defaultText)) {
			editText.setText(defaultText);
			editText.requestFocus();
		}
	}

	public void showInput(String title, int inputType, View.OnClickListener confirmListener, View.OnClickListener cancelListener, String defaultText) {
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		this.title = title;
		// OR rather than assignment: after a call that passes TYPE_CLASS_NUMBER, that bit stays
		// set for all later calls.
		this.inputType |= inputType;
		this.defaultText = defaultText;
		if (titleView != null) {
			titleView.setText(title);
			confirmButton.setOnClickListener(this.confirmListener);
			cancelButton.setOnClickListener(this.cancelListener);
			editText.setInputType(this.inputType);
			editText.setFilters(new InputFilter[] { decimalFilter });
			if (!TextUtils.isEmpty(this.defaultText)) {
				editText.setText(this.defaultText);
				// Selecting the default text lets the first keystroke replace it; the onCreate
				// path only sets the text and focus.
				editText.selectAll();
				editText.requestFocus();
			}
		}
		show();
	}

	@Override
	public void dismiss() {
		// Needs onCreate to have run, because editText is assigned there.
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		super.dismiss();
	}

	public String getText() {
		return editText.getText().toString();
	}

}
