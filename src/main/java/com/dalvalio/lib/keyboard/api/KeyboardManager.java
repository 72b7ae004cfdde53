/*
 * Contract for loading keyboards from resource ids, binding them to a field, showing, hiding and
 * cycling them, and passing key clicks to a listener.
 */
package com.dalvalio.lib.keyboard.api;

import android.widget.EditText;

public interface KeyboardManager {
    public void setKeyboardIds(int[] keyboardIds, int typeIndex);
    public void setConfig(KeyboardConfig config);
    public void createKeyboard();
    public void bindInputField(EditText field);
    public void show();
    public void showForConfig();
    public boolean hide();
    public void nextKeyboard();
    public void setOnKeyClickListener(KeyClickListener listener);
}
