package com.dalvalio.lib.keyboard.api;

/**
 * Receives the input handler's commands: the text committed with Done, and Switch.
 */
public interface ActionListener {
    public void onTextCommitted(String text);
    public void onSwitch();
}
