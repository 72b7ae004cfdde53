/*
 * Binds a list of area rows to a RecyclerView and marks one row as selected with a visible
 * indicator and the focus text colour. Each row is a map read by the keys "cAreaID" and "cName".
 * The holder copies the row's position and id, so the one shared click handler can get them back
 * from the view tag. A click only goes to the listener. The highlighted row changes through
 * setSelectedPosition and shows once rows are bound again.
 */
package com.pelribex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelribex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 营业区域适配器。
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> implements View.OnClickListener {

    /** 区域适配器监听接口。 */
    public interface AreaSelectListener {
        void onAreaSelected(int position, String areaId);
    }

    /**
     * The list is kept by reference. Binding and getItemCount read it directly, so changes made to
     * it outside appear once the adapter is notified.
     */
    private ArrayList<HashMap<String, Object>> areas;
    /**
     * Starts at 0, so the first row is highlighted until the caller sets another index. An index
     * outside the list highlights no row.
     */
    private int selectedPosition;
    private AreaSelectListener listener;

    public AreaAdapter(ArrayList<HashMap<String, Object>> areas) {
        this.areas = areas;
        this.selectedPosition = 0;
    }

    public void setOnAreaSelectListener(AreaSelectListener l) {
        listener = l;
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_table_state_area, parent, false));
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, int position) {
        holder.position = position;
        // Both values are cast to String, so a non-String value under either key throws
        // ClassCastException. A missing key gives null.
        holder.areaId = (String) areas.get(position).get("cAreaID");
        holder.areaName = (String) areas.get(position).get("cName");

        holder.nameView.setText(holder.areaName);
        // The holder is stored as the tag so the single adapter-wide click listener can tell which
        // row was tapped.
        holder.layoutView.setTag(holder);
        holder.layoutView.setOnClickListener(this);

        if (selectedPosition == position) {
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(holder.nameView.getResources().
                    getColor(R.color.table_state_text_focus));
        } else {
            holder.indicatorView.setVisibility(View.INVISIBLE);
            holder.nameView.setTextColor(holder.nameView.getResources().
                    getColor(R.color.table_state_text_normal));
        }
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    /**
     * Only stores the index and redraws nothing. The caller has to notify the adapter before the
     * highlight moves.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored. The selection is never changed here, even when a
        // listener exists.
        if (listener != null) {
            AreaViewHolder holder = (AreaViewHolder) v.getTag();
            listener.onAreaSelected(holder.position, holder.areaId);
        }
    }

    public static class AreaViewHolder extends RecyclerView.ViewHolder {
        public View layoutView;
        public TextView nameView;
        public View indicatorView;

        public int position;
        public String areaId;
        public String areaName;

        public AreaViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.area_name);
            indicatorView = v.findViewById(R.id.area_indicator);
            layoutView = v.findViewById(R.id.area_layout);
        }
    }
}
