/*
 * Applies key strings to input in one of two modes chosen by the config: in text mode directly
 * into the bound EditText at the cursor, otherwise into a private buffer. The keys Clear, Delete,
 * Switch and Done edit or reset the text, or call back the action listener. Any other key is added
 * only below the length cap and, for input type 1, only when the numeric rules allow it. setConfig
 * and setListener must be called before handleInput, and text mode also needs a bound field.
 */
package com.dalvalio.lib.keyboard.core;

import android.text.Editable;
import android.widget.EditText;

import com.dalvalio.lib.keyboard.api.ActionListener;
import com.dalvalio.lib.keyboard.api.InputHandler;
import com.dalvalio.lib.keyboard.api.KeyboardConfig;
import com.dalvalio.lib.keyboard.api.TextListener;

public class InputController implements InputHandler{
    private final String tag = "InputController";
    private TextListener textListener;
    private EditText inputField;
    /**
     * Pending text in buffer mode; replaced with a new instance on Clear, Done and field
     * rebinding.
     */
    private StringBuffer buffer;
    private KeyboardConfig config;
    private ActionListener listener;

    public InputController() {
        buffer = new StringBuffer();
    }

    @Override
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setConfig(KeyboardConfig config) {
        this.config = config;
    }

    /**
     * The mode is read on every key, so a new config takes effect on the next key.
     */
    @Override
    public void handleInput(String key) {
        if (config.isTextMode()) {
            applyToField(key);
        } else {
            applyToBuffer(key);
        }
    }

    /**
     * Buffer-mode handling. Numeric example for type 1: the keys '-', '0', '.', '5' give "-", then
     * "-0", then "-0." because the buffer is non-empty and has no dot, then "-0.5"; a second '.'
     * is rejected.
     */
    private void applyToBuffer(String key) {
        if ("Clear".equals(key)) {
            buffer = new StringBuffer();
        } else if ("Delete".equals(key)) {
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        } else if ("Switch".equals(key)) {
            listener.onSwitch();
        } else if ("Done".equals(key)) {
            // Done hands the whole buffer to the listener and then starts a fresh one, so the next
            // entry begins empty.
            listener.onTextCommitted(buffer.toString());
            buffer = new StringBuffer();
        } else {
            // The cap applies only to ordinary keys, so the command keys still work at the limit;
            // with a cap of 3 and "123", '4' is dropped. The early returns also skip the change
            // notification.
            if (buffer.length() >= config.getMaxLength()) return;

            // input type 1: numeric input
            if (config.getInputType() == 1) {
                if (".".equals(key)) {
                    if (buffer.toString().contains(".")
                            || buffer.length() == 0) {
                        return;
                    }
                    buffer.append(key);
                } else if ("-".equals(key)) {
                    if (buffer.length() > 0) {
                        return;
                    }
                    buffer.append(key);
                } else {
                    // Once the buffer is exactly "0" or "-0", no further key is added here, so '0'
                    // then '7' stays "0"; only the dot branch above can extend it.
                    String value = buffer.toString();
                    if (value.equals("-0") || value.equals("0")) {
                        if (!key.equals(".")) return;
                    }
                    buffer.append(key);
                }
            } else {
                buffer.append(key);
            }
        }
        if (null != textListener) {
            textListener.onTextChanged(buffer.toString());
        }
    }

    /**
     * Text-mode handling edits the field's Editable at the selection start. Delete removes the
     * character before the cursor, and only when the cursor is past position 0: with "12.5" and
     * the cursor at 2 the result is "1.5".
     */
    private void applyToField(String key) {
        Editable inputText = inputField.getText();
        int offset = inputField.getSelectionStart();
        if ("Clear".equals(key)) {
            inputField.setText("");
        } else if ("Delete".equals(key)) {
            if (inputText != null && inputText.length() > 0
                    && offset > 0) {
                inputText.delete(offset - 1, offset);
            }
        } else if ("Switch".equals(key)) {
            listener.onSwitch();
        } else if ("Done".equals(key)) {
            listener.onTextCommitted(inputField.getText().toString());
        } else {
            // The cap counts the whole field text, not only the text before the cursor.
            if (inputText.length() >= config.getMaxLength())
                return;
            String value = inputField.getText().toString();
            // input type 1: numeric input
            if (config.getInputType() == 1) {
                // The numeric checks look at the whole text, not at the cursor: '-' is accepted
                // only into an empty field and a dot only when none exists yet, yet either one is
                // still inserted at the cursor.
                if (".".equals(key)) {
                    if (value.contains(".")
                            || value.length() == 0) {
                        return;
                    }
                    inputText.insert(offset, key);
                } else if ("-".equals(key)) {
                    if (value.length() > 0) {
                        return;
                    }
                    inputText.insert(offset, key);
                } else {
                    // Any other key is inserted unless the whole text is "0" or "-0", in which
                    // case it is dropped.
                    if (!value.equals("-0") && !value.equals("0")) {
                        inputText.insert(offset, key);
                    } else if (!key.equals(".")){
                        return;
                    }
                }
            } else {
                inputText.insert(offset, key);
            }
        }

        if (null != textListener) {
            textListener.onTextChanged(inputField.getText().toString());
        }
    }

    /**
     * Binding a field also discards any buffered text.
     */
    @Override
    public void setInputField(EditText field) {
        this.inputField = field;
        this.buffer = new StringBuffer();
    }
}
