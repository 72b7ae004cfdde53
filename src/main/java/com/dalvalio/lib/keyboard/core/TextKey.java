package com.dalvalio.lib.keyboard.core;

/**
 * Key showing a text. A colour of 0 (transparent) or a size of -1 keeps the keyboard's default
 * colour and size (sp); -1 is opaque white, a colour a key may have.
 */
public abstract class TextKey extends Key {
    public String text;
    public int textColor = 0;
    public int textSize = -1;
}
