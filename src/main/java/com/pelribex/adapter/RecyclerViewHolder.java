/*
 * A RecyclerView holder that caches child views by id in a SparseArray, so each findViewById runs
 * once per holder. It offers small setters for text, visibility and images, and setVisibility and
 * setImageResource return the holder for chaining.
 */
package com.pelribex.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private SparseArray<View> views;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * A miss stores the lookup result, so an absent id stores null and is looked up again next
     * time. The unchecked cast throws ClassCastException at the caller when T does not match the
     * view's type.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
    }

    public RecyclerViewHolder setVisibility(int viewId, int visible) {
        View view = findView(viewId);
        view.setVisibility(visible);
        return this;
    }

    public RecyclerViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = findView(viewId);
        view.setImageResource(drawableId);
        return this;
    }
}
