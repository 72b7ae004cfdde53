package com.dalvalio.lib.keyboard.api;

/**
 * Hears the text of the bound field or buffer after each key.
 */
public interface TextListener {
    public void onTextChanged(String text);
}
