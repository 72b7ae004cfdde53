package com.dalvalio.lib.keyboard.api;

/**
 * Receives the code of each clicked key.
 */
public interface KeyClickListener {
    public void forwardInput(String key);
}
