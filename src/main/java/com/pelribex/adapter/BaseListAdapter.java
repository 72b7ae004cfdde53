/*
 * A generic ListView adapter over a List that leaves row binding to subclasses. getView gets a
 * holder from CommonViewHolder.get for the fixed layoutId and records the position on it. It then
 * calls the abstract convert with the item at that position and returns the holder's view. The
 * list is held by reference, so edits to it show once the adapter is notified.
 */
package com.pelribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final int layoutId;
    protected LayoutInflater inflater;
    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommonViewHolder holder = getViewHolder(position, convertView, parent);
        // The position is stored on the holder before convert runs, so convert sees the current
        // row's position.
        holder.setPosition(position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    private CommonViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return CommonViewHolder.get(context, convertView, parent, layoutId, position);
    }

    public abstract void convert(CommonViewHolder holder, T item);
}
