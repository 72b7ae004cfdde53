package com.dalvalio.lib.keyboard.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One key of a keyboard layout. -1 marks a size or resource that is not set.
 */
public abstract class Key {
    public String code;
    public int width = -1;
    public int height = -1;
    public int backgroundResId = -1;
    public Drawable backgroundDrawable;

    public String getCode() {
        return code;
    }

    public int getWidth() {
        return width;
    }

    public abstract View createView(Context context);

    public abstract View getView();
}
