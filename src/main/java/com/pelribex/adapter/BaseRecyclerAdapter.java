/*
 * A generic RecyclerView adapter with a single row layout and an optional item click callback.
 * onCreateViewHolder inflates getLayoutId() into a RecyclerViewHolder and attaches its click
 * handler once per holder. onBindViewHolder casts back to RecyclerViewHolder and passes the item
 * at that position to the abstract convert. Subclasses supply only the layout and the binding.
 */
package com.pelribex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected List<T> items;
    protected Context context;
    private LayoutInflater inflater;

    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        this.context = context;
        items = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds only RecyclerViewHolder instances; a subclass
        // that overrides createHolder must keep returning that type.
        bindViewHolder((RecyclerViewHolder) holder, position);
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return inflateHolder(parent, getLayoutId());
    }

    public void bindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, items.get(position));
    }

    private RecyclerViewHolder inflateHolder(ViewGroup parent, int layoutId) {
        return newHolder(inflateItemView(layoutId, parent));
    }

    private View inflateItemView(int layoutId, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the item layout params for parent while
        // leaving attachment to RecyclerView.
        return inflater.inflate(layoutId, parent, false);
    }

    private RecyclerViewHolder newHolder(View itemView) {
        final RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so clicks stay correct
                // after items move. NO_POSITION means the holder was removed or its position is
                // not yet known after a data change.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The field is read on each click, so a listener set after holders exist still
                // receives clicks.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, position);
                }
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind, and so no items.get on null, ever happens.
        return items == null ? 0 : items.size();
    }

    protected abstract void convert(RecyclerViewHolder holder, T item);

    protected abstract int getLayoutId();

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
