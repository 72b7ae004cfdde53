/*
 * Shows OrderItem units in a RecyclerView, one row each, with the unit name, an optional badge for
 * marker types 7 and 5, and a background that reflects selection. Selection is tracked by item id.
 * setSelectedId rebinds every row, and the row whose id matches records its adapter position in
 * selectedIndex.
 */
package com.pelribex.server.mobilephone.addorder.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.pelribex.R;
import com.pelribex.adapter.BaseRecyclerAdapter;
import com.pelribex.adapter.RecyclerViewHolder;
import com.pelribex.server.mobilephone.addorder.model.OrderItem;

import java.util.List;

public class UnitListAdapter extends BaseRecyclerAdapter<OrderItem> {

    /**
     * Compared against each unit's itemId. selectedIndex stays 0 until a matching row is bound.
     */
    private String selectedId = "";
    private int selectedIndex = 0;

    public UnitListAdapter(Context context, List<OrderItem> units, String selectedId) {
        super(context, units);
        this.selectedId = selectedId;
    }

    @Override
    protected void convert(RecyclerViewHolder viewHolder, OrderItem unit) {
        ConstraintLayout cl_parent = viewHolder.findView(R.id.rl_parent);
        viewHolder.setText(R.id.tv_unit, unit.unitName);
        // Type 7 shows the badge with its icon but no count. Type 5 shows the badge with
        // currentSaleQty as text. Any other type hides the badge.
        if (unit.markerType == 7) {
            viewHolder.setVisibility(R.id.ll_limit, View.VISIBLE);
            viewHolder.setVisibility(R.id.tv_limit, View.GONE);
            viewHolder.setImageResource(R.id.iv_type, R.drawable.mob_gu_new);
        } else if (unit.markerType == 5) {
            viewHolder.setVisibility(R.id.ll_limit, View.VISIBLE);
            viewHolder.setVisibility(R.id.tv_limit, View.VISIBLE);
            viewHolder.setImageResource(R.id.iv_type, R.drawable.mob_xian_new);
            viewHolder.setText(R.id.tv_limit, unit.currentSaleQty + "");
        } else {
            viewHolder.setVisibility(R.id.ll_limit, View.GONE);
        }
        if (!unit.itemId.equals(selectedId)) {
            cl_parent.setBackgroundResource(R.drawable.shape_fullmark_item_normal);
        } else {
            // Only updated when the selected row is bound, so the value is meaningful after layout
            // has bound that row.
            selectedIndex = viewHolder.getAdapterPosition();
            cl_parent.setBackgroundResource(R.drawable.shape_fullmark_item_focus);
        }

        // Runs after the selection check, so a type 7 unit gets this background even when it is
        // the selected one.
        if (unit.markerType == 7) {//沽清商品
            cl_parent.setBackgroundResource(R.drawable.shape_unit_saleout);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_unit;
    }

    /**
     * notifyDataSetChanged rebinds all rows, so the old and new selected rows both repaint.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }
}
