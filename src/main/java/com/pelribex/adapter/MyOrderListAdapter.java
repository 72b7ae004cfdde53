/*
 * A ListView adapter for order lines with per-row action buttons. Callers register shared click
 * listeners and the flags; getView then inflates or recycles a row and binds name, price, quantity
 * and request text. It decides which buttons are visible from the item's setMealFlg, its open
 * state and readOnly. Each clickable child is tagged with its row item, so one shared listener can
 * learn from v.getTag() which item was tapped.
 */
package com.pelribex.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.bean.Mob_My_OrderList_ItemList;

import java.util.List;

public class MyOrderListAdapter extends BaseAdapter {

    private boolean showPanel;
    private boolean readOnly;
    private List<Mob_My_OrderList_ItemList> items;
    
    /**
     * Any of these may be null. Each is passed straight to setOnClickListener during binding, and
     * with null nothing runs when that child is tapped.
     */
    private View.OnClickListener panelClickListener, deleteListener, 
            requestListener, plusListener, subListener, reviseListener,nameClickListener, splitListener;

    public MyOrderListAdapter(List<Mob_My_OrderList_ItemList> items) {
        this.items = items;
    }

    public void setOnPanelClickListener(View.OnClickListener listener) {
        this.panelClickListener = listener;
    }
    
    public void setOnNameClickListener(View.OnClickListener listener) {
        this.nameClickListener = listener;
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        this.deleteListener = listener;
    }

    public void setOnSubClickListener(View.OnClickListener listener) {
        this.subListener = listener;
    }

    public void setOnPlusClickListener(View.OnClickListener listener) {
        this.plusListener = listener;
    }

    public void setOnReviseClickListener(View.OnClickListener listener) {
        this.reviseListener = listener;
    }
    
    public void setOnRequestClickListener(View.OnClickListener listener) {
        this.requestListener = listener;
    }
    
    public void setOnSplitClickListener(View.OnClickListener listener) {
    	this.splitListener = listener;
    }

    /**
     * Flags and listeners are read only in getView, so a change reaches a row only when it is
     * rebound, for example after notifyDataSetChanged.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setShowPanel(boolean showPanel) {
        this.showPanel = showPanel;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns the boxed Integer 0 rather than an item.
        return items == null ? 0 : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.mob_list_my_order_v4, null);
            holder = new OrderViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.countView = (TextView) convertView.findViewById(R.id.tvCount);
            holder.requestView = (TextView) convertView.findViewById(R.id.tvRequest);
            holder.subView = (ImageView) convertView.findViewById(R.id.btnSub);
            holder.plusView = (ImageView) convertView.findViewById(R.id.btnPlus);
            holder.requestImage = (ImageView) convertView.findViewById(R.id.imgRequest);
            holder.expandImage = (ImageView) convertView.findViewById(R.id.imgExpand);
            holder.reviseView = (ImageView) convertView.findViewById(R.id.btnRevise);
            holder.splitView = (ImageView) convertView.findViewById(R.id.btnSplit);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.btnDelete);
            holder.infoPanel = (ViewGroup) convertView.findViewById(R.id.llPanelInfo);
            holder.panel = (ViewGroup) convertView.findViewById(R.id.llPanel);
            // The holder is stored under the keyed tag adapter_holder_orderlist and is read back
            // with the same key when the row is recycled.
            convertView.setTag(R.id.adapter_holder_orderlist, holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag(R.id.adapter_holder_orderlist);
        }

        Mob_My_OrderList_ItemList info = items.get(position);

        // setMealFlg 2 is treated as a side dish. It gets no delete button here, and below it
        // loses the expand arrow, the panel and name clicks, and the plus and minus buttons. Both
        // branches set the name the same way.
        boolean isSideDish = info.getSetMealFlg() == 2;
        if (isSideDish) {
            holder.deleteView.setVisibility(View.GONE);
            holder.nameView.setText(info.getName());
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.nameView.setText(info.getName());
        }
        
        // Only setMealFlg 1 shows the revise button; every other value hides it.
        if(info.getSetMealFlg() == 1){
        	holder.reviseView.setVisibility(View.VISIBLE);
        }else{
        	holder.reviseView.setVisibility(View.GONE);
        }

        holder.priceView.setText(info.getPrice());
        holder.countView.setText(info.getQty());
        holder.requestView.setText(info.getRequest());

        // A null or empty request shows the plain editor icon; any text shows the active one.
        if (TextUtils.isEmpty(info.getRequest())) {
            holder.requestImage.setImageResource(R.drawable.ic_editer);
        } else {
            holder.requestImage.setImageResource(R.drawable.ic_editer_active);
        }

        // The open state lives on the item, not the row, so a recycled row shows each item's own
        // expanded or collapsed panel.
        if (info.getIsOpen()) {
            holder.expandImage.setImageResource(R.drawable.arrow_top);
            holder.infoPanel.setVisibility(View.VISIBLE);
        } else {
            holder.expandImage.setImageResource(R.drawable.arrow_bottom);
            holder.infoPanel.setVisibility(View.GONE);
        }

        // Tags and listeners are reassigned on every bind because a recycled row still holds the
        // previous item's; each listener finds its item through v.getTag().
        holder.nameView.setTag(info);
        holder.panel.setTag(info);
        holder.deleteView.setTag(info);
        holder.deleteView.setOnClickListener(deleteListener);
        holder.requestImage.setTag(info);
        holder.requestImage.setOnClickListener(requestListener);
        holder.reviseView.setTag(info);
        holder.reviseView.setOnClickListener(reviseListener);
        holder.plusView.setTag(info);
        holder.plusView.setOnClickListener(plusListener);
        holder.subView.setTag(info);
        holder.subView.setOnClickListener(subListener);
        holder.splitView.setTag(info);
        holder.splitView.setOnClickListener(splitListener);
        // readOnly hides only the request icon here; together with the side-dish flag it also
        // drives showInfo below.
        if (readOnly) {
            holder.requestImage.setVisibility(View.GONE);
        } else {
            holder.requestImage.setVisibility(View.VISIBLE);
        }

        // showInfo is false for side dishes and in read-only mode. INVISIBLE keeps the arrow's
        // layout space. Panel and name clicks are set to null so a recycled row does not keep an
        // earlier listener.
        boolean showInfo = !isSideDish && !readOnly;
        if (showInfo) {
            holder.expandImage.setVisibility(View.VISIBLE);
            holder.panel.setOnClickListener(panelClickListener);
            holder.nameView.setOnClickListener(nameClickListener);
        } else {
            holder.expandImage.setVisibility(View.INVISIBLE);
            holder.panel.setOnClickListener(null);
            holder.nameView.setOnClickListener(null);
        }

        // The plus and minus buttons follow the same rule, hidden as INVISIBLE so their space
        // stays.
        if (showInfo) {
            holder.plusView.setVisibility(View.VISIBLE);
            holder.subView.setVisibility(View.VISIBLE);
        } else {
            holder.plusView.setVisibility(View.INVISIBLE);
            holder.subView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
    
    private class OrderViewHolder {
        TextView nameView, priceView, countView, requestView;
        ImageView subView,plusView,requestImage,expandImage,deleteView,reviseView,splitView;
        ViewGroup panel, infoPanel;
    }

}
