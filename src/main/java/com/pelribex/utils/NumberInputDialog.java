/*
 * Shows a quantity picker, which the back key and outside touches cannot close, with plus and
 * minus buttons around a decimal text field. showNumberInput sets the title, the maximum and a
 * starting quantity, then shows the dialog. onCreate builds the views and attaches a watcher that
 * parses each edit into the number field and rewrites text that is out of range. Confirm parses
 * the text again and refuses zero or unparsable input with an error on the field. Otherwise it
 * passes the value to Callback2 and dismisses.
 */
package com.pelribex.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.server.mobilephone.crm.data.NumberInputHelper;

public class NumberInputDialog extends Dialog implements View.OnClickListener {

	private Button confirmButton;
	private Button cancelButton;
	private String title;
	private TextView titleView;
	private String confirmText = "确定";
	private String cancelText = "取消";
	/**
	 * The current quantity, shared by the watcher, the step buttons and confirm.
	 */
	private double number;
	private EditText editText;
	private Callback2 callback;
	private ImageView plusButton;
	private ImageView minusButton;
	/**
	 * The upper bound set by showNumberInput; both the watcher's range check and the plus button
	 * compare against it.
	 */
	private double maxValue;

	public interface Callback2 {
		public void onConfirm(double number);

		public void onCancel();
	}
	
	public NumberInputDialog(Context context) {
		super(context, R.style.TCSLDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.util_dialog);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);
		titleView = (TextView) findViewById(R.id.info);
		findViewById(R.id.dlg_group_num).setVisibility(View.VISIBLE);
		plusButton = (ImageView) findViewById(R.id.btnPlus);
		minusButton = (ImageView) findViewById(R.id.btnSub);
		editText = (EditText) findViewById(R.id.tvEdit);
		NumberInputHelper.applyDecimalInput(editText);
		// A starting quantity of 0 leaves the field empty, so the user sees a blank field rather
		// than "0.0".
		if (number > 0) {
			editText.setText(String.valueOf(number));
		}
		plusButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		cancelButton.setVisibility(View.VISIBLE);
		titleView.setText(title);
		confirmButton.setText(confirmText);
		cancelButton.setText(cancelText);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		editText.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text sets number to 0; the parse after it then throws and is caught, so 0
			// remains. Text that can't be parsed, such as ".", leaves number at its previous
			// value.
			if (TextUtils.isEmpty(s.toString())) {
				number = 0;
			}
			try {
				number = Double.parseDouble(s.toString());
				checkRange(number);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The watcher is detached around each setText so the rewrite doesn't re-enter onTextChanged.
	 * For example, with maxValue 3, typing 5 shows "2.5". The parameter shadows the field, so a
	 * value above maxValue is clamped into the field explicitly as well as into the text.
	 */
	private void checkRange(double number) {
		if (number > maxValue) {
			number = maxValue - 0.5;
			this.number = number;
			editText.removeTextChangedListener(textWatcher);
			editText.setText(String.format("%.1f", number));
			editText.addTextChangedListener(textWatcher);
		}
		// Writes "0.5" with the watcher detached, so the number field keeps the negative value
		// until the next edit or confirm.
		if (number < 0) {
			editText.removeTextChangedListener(textWatcher);
			editText.setText(String.format("%.1f", 0.5));
			editText.addTextChangedListener(textWatcher);
		}
	}

	public void showNumberInput(String title, double maxVaue, Callback2 callback) {
		this.title = title;
		this.maxValue = maxVaue;
		// 默认数量
		if (this.maxValue > 1) {
			number = 1;
		} else if (this.maxValue >= 0.5 && this.maxValue <= 1) {
			number = 0.5;
		} else {
			this.number = 0;
		}
		this.callback = callback;
		this.confirmText = "确定";
		this.cancelText = "取消";
		show();
	}

	@Override
	public void onClick(View v) {
		if (v == plusButton) {
			// Plus undoes its step when the result reaches maxValue, so it never lands on the
			// maximum. With a maximum of 3 and number 2, the step to 3 is reverted to 2.
			number = number + 1;
			if (number >= maxValue) {
				number = number - 1;
			}
			editText.removeTextChangedListener(textWatcher);
			editText.setText(String.format("%.1f", number));
			editText.addTextChangedListener(textWatcher);
		} else if (v == minusButton) {
			// Minus undoes a step that reaches zero or below: 1.5 goes to 0.5, but 1 stays at 1.
			number = number - 1;
			if (number <= 0) {
				number = number + 1;
			}
			editText.removeTextChangedListener(textWatcher);
			editText.setText(String.format("%.1f", number));
			editText.addTextChangedListener(textWatcher);
		} else if (v == cancelButton) {
			hideKeyboard();
			dismiss();
			if (callback != null) {
				callback.onCancel();
			}
		} else if (v == confirmButton) {
			hideKeyboard();
			// With no callback, confirm only hides the keyboard and the dialog stays open.
			if (callback != null) {
				String str = editText.getText().toString();
				try {
					number = Double.parseDouble(str);
					// Zero is refused with an error on the field, and the dialog stays open for
					// correction.
					if (number == 0) {
						editText.setError("不能为0");
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					editText.setError("请输入正确数量");
					return;
				}
				// The callback receives the value before the dialog is dismissed.
				callback.onConfirm(number);
				dismiss();
			}
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

}
