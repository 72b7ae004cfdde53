package com.dalvalio.lib.keyboard.core;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dalvalio.lib.keyboard.api.KeyClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard read from an XML layout: rows of keys and the defaults the keys fall back on (sizes
 * in pixels, -1 when not set; the text colour 0 when not set). build() turns it into views.
 */
public abstract class Keyboard extends RelativeLayout {

    public static class Row {
        public int width = -1;
        public int topMargin;
        public int bottomMargin;
        public List<Key> keys = new ArrayList<Key>();
    }

    public List<Row> rows = new ArrayList<Row>();
    public int height = LayoutParams.WRAP_CONTENT;
    public int rowHeight;
    public int defaultWidth;
    public int keyPadding = -1;
    public int keyMargin = -1;
    public int backgroundResId = -1;
    public int defaultBackgroundResId = -1;
    public int defaultTextColor = 0;
    public int defaultTextSize = -1;
    public KeyClickListener listener;

    public Keyboard(Context context) {
        super(context);
    }

    public abstract void build();
}
