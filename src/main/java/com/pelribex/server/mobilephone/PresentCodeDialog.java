/*
 * A popup dialog with a check row and a code field. Tapping the row flips the check image's
 * selected state and shows or hides the code area. Confirm passes that state and the trimmed code
 * to the listener, if one is set, then dismisses.
 */
package com.pelribex.server.mobilephone;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;

public class PresentCodeDialog extends Dialog implements View.OnClickListener {

    private EditText codeEdit;
    private ViewGroup checkLayout, codeLayout;
    private ImageView checkImage;
    private TextView confirmButton, remindText;
    private PresentCodeListener listener;

    public PresentCodeDialog(Context context) {
        super(context, R.style.PopupDialog);

        setContentView(R.layout.dlg_addorder_present);
        codeEdit = (EditText) findViewById(R.id.present_code);
        checkLayout = (ViewGroup) findViewById(R.id.present_check_layout);
        codeLayout = (ViewGroup) findViewById(R.id.present_code_layout);
        confirmButton = (TextView) findViewById(R.id.dlg_action_ok);
        checkImage = (ImageView) findViewById(R.id.present_check_image);
        remindText = (TextView) findViewById(R.id.present_remind);

        confirmButton.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
    }

    /**
     * Null or empty text changes nothing, so a reminder shown earlier stays visible.
     */
    public void showRemind(String remind) {
        if (!TextUtils.isEmpty(remind)) {
            remindText.setVisibility(View.VISIBLE);
            remindText.setText("提醒： " + remind);
        }
    }

    public void setListener(PresentCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == checkLayout) {
            // The image's selected flag is the only place the check state is kept; e.g. unselected
            // becomes selected and the code area is shown.
            boolean isChecked = checkImage.isSelected();
            checkImage.setSelected(!isChecked);
            if (isChecked) {
                codeLayout.setVisibility(View.GONE);
            } else {
                codeLayout.setVisibility(View.VISIBLE);
            }
        } else if (v == confirmButton) {
            if (listener != null) {
                String code = codeEdit.getText().toString().trim();
                // The code is passed even when the check is off.
                listener.onConfirm(checkImage.isSelected(), code);
            }
            // Dismisses even when no listener was set.
            dismiss();
        }
    }

    public interface PresentCodeListener {
        void onConfirm(boolean isPresent, String code);
    }
}
