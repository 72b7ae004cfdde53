package com.pelribex.server.mobilephone.crm.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Shows the CRM screens' dialogs. The listeners that are given close the dialog themselves.
 */
public class DialogUtil {

    /** A message with one OK button. */
    public static InputDialog showMessage(Context context, String msg, View.OnClickListener listener) {
        InputDialog dialog = new InputDialog(context, msg);
        dialog.addButton("确定", listener);
        dialog.show();
        return dialog;
    }

    /** A message with retry and cancel buttons. */
    public static InputDialog showChoice(Activity activity, String msg, View.OnClickListener retry,
            View.OnClickListener cancel) {
        InputDialog dialog = new InputDialog(activity, msg);
        dialog.addButton("重试", retry);
        dialog.addButton("取消", cancel);
        dialog.show();
        return dialog;
    }

    /** A message with one button per option; the listener gets the option's index. */
    public static InputDialog showOptionDialog(Activity activity, String msg, String[] options,
            final InputDialog.OnOptionSelectedListener listener) {
        InputDialog dialog = new InputDialog(activity, msg);
        for (int i = 0; i < options.length; i++) {
            final int option = i;
            dialog.addButton(options[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionSelected(option);
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /** A password field with OK and cancel; the field starts with defaultText. */
    public static InputDialog showInput(Activity activity, String hint, final InputDialog.InputListener listener,
            String defaultText) {
        final InputDialog dialog = new InputDialog(activity, hint);
        dialog.input.setVisibility(View.VISIBLE);
        dialog.input.setText(defaultText);
        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirm(dialog.input.getText().toString());
            }
        });
        dialog.addButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCancel();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
