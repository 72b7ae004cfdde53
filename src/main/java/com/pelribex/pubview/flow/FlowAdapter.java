package com.pelribex.pubview.flow;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the child views of a FlowLayout, one per position.
 */
public abstract class FlowAdapter {

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    /**
     * Fills the layout with this adapter's views, replacing what it held.
     */
    public void setFlowLayout(FlowLayout layout) {
        layout.removeAllViews();
        for (int i = 0; i < getCount(); i++) {
            layout.addView(getView(i, layout));
        }
    }
}
