/*
 * A callback for a tapped row, given its holder and its adapter position.
 */
package com.pelribex.adapter;

public interface OnItemClickListener {
    void onItemClick(RecyclerViewHolder viewHolder, int position);
}
