package com.dalvalio.lib.keyboard.core;

/**
 * Key showing an image.
 */
public abstract class ImageKey extends Key {
    public int imageResId = -1;
}
