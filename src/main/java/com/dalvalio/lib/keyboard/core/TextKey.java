package com.dalvalio.lib.keyboard.core;

/**
 * Key showing a text. -1 keeps the keyboard's default colour and size (sp).
 */
public abstract class TextKey extends Key {
    public String text;
    public int textColor = -1;
    public int textSize = -1;
}
