/*
 * Shows a dialog with a title, one text field, a warning line and cancel and confirm buttons. The
 * chained setters must be called before the dialog is shown, because onCreateView reads their
 * values. Confirm clears the warning, trims the input and passes it to the validator; with no
 * validator set, any input closes the dialog. The validator also receives the dialog, so it can
 * call showError.
 */
package com.pelribex.utils;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelribex.R;

/**
 * Asks for one value. The validator sees each confirmed input; the dialog closes when it accepts,
 * and stays open with the error it shows when it refuses.
 */
public class EditDialog extends DialogFragment {

	/**
	 * Return true to close the dialog. Return false to keep it open, after calling showError to
	 * say why.
	 */
	public interface InputValidator {
		boolean validate(String input, EditDialog dialog);
	}

	private String title = "";
	/**
	 * -1 keeps the input type given in the layout.
	 */
	private int inputType = -1;
	private InputValidator validator;
	private TextView warningText;

	public EditDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public EditDialog setInputType(int inputType) {
		this.inputType = inputType;
		return this;
	}

	public EditDialog setInputValidator(InputValidator validator) {
		this.validator = validator;
		return this;
	}

	/**
	 * Works only once the view exists, because warningText is assigned in onCreateView.
	 */
	public void showError(String error) {
		warningText.setText(error);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature takes effect only if it is requested before the window's content is
		// set, and DialogFragment sets that content after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.util_et_dialog, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		final EditText input = (EditText) view.findViewById(R.id.content);
		if (inputType != -1) input.setInputType(inputType);
		warningText = (TextView) view.findViewById(R.id.warning);
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old error is cleared before validation, so a refused input shows only the
				// new message.
				warningText.setText("");
				if (validator == null || validator.validate(input.getText().toString().trim(), EditDialog.this)) {
					dismiss();
				}
			}
		});
		return view;
	}
}
