/*
 * Contract for applying key strings to a bound field under a config, reporting actions to a
 * listener.
 */
package com.dalvalio.lib.keyboard.api;

import android.widget.EditText;

public interface InputHandler {
    public void setInputField(EditText filed);
    public void setConfig(KeyboardConfig config);
    public void setListener(ActionListener listener);
    public void handleInput(String text);
}
