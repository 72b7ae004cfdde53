package com.pelribex.server.mobilephone.crm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelribex.R;

/**
 * The CRM screens' dialog: a message, an optional password field and a row of buttons. Built and
 * shown by DialogUtil; back and outside touches do not close it.
 */
public class InputDialog extends Dialog {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int option);
    }

    public interface InputListener {
        void onConfirm(String input);

        void onCancel();

        void onDismiss();
    }

    final EditText input;
    private final LinearLayout buttons;

    InputDialog(Context context, String message) {
        super(context, R.style.TCSLDialog);
        setContentView(R.layout.crm_input_dialog);
        setCancelable(false);
        ((TextView) findViewById(R.id.info)).setText(message);
        input = (EditText) findViewById(R.id.crm_dialog_input);
        buttons = (LinearLayout) findViewById(R.id.crm_dialog_buttons);
    }

    /** Adds a button; with no listener it just closes the dialog. */
    void addButton(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
