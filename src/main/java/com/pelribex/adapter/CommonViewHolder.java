/*
 * Generic holder for list rows. It inflates a layout once, stores itself as the root view's tag
 * and caches child views by id, so repeated lookups skip findViewById. Callers pass the recycled
 * convertView to get, use the chained setters, then hand getConvertView back to the list.
 */
package com.pelribex.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * - 视图列表通用的ViewHolder类。
 */
public class CommonViewHolder {
    private final SparseArray<View> views;
    private View convertView;
    /**
     * Starts at 0. The constructor does not set it, so it changes only through setPosition.
     */
    private int position;

    /**
     * A null convertView means a new row is inflated. Otherwise the holder comes from the view's
     * tag and layoutId and position are not used, so the recycled view must have been made by this
     * class.
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, position);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    protected CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.views = new SparseArray<View>();
        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(layoutId, parent, false);
        // Tagging the root with this holder is what lets get recover it when the row is recycled.
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment, not here. An id missing from the layout yields null.
     */
    @SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, String value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    public String getText(int viewId) {
        TextView view = findView(viewId);
        return view.getText().toString();
    }

    public CommonViewHolder setChecked(int viewId, boolean checked) {
        CheckBox view = findView(viewId);
        view.setChecked(checked);
        return this;
    }

    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        // The view must be a TextView or a subclass of it, such as Button or CheckBox, because the
        // lookup is assigned to a TextView.
        TextView view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
