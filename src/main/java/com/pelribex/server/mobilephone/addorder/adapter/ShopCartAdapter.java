/*
 * Binds a list of order line items to list rows that show the item's name, price and quantity,
 * each row with plus, minus and row-tap controls. The caller supplies the items and the three
 * click listeners through setters before the list binds. getView sets each button's and the row
 * container's plain tag to the row's item, so a clicked view carries its own item to the shared
 * listener. Rows reuse a cached holder stored under a keyed tag. Items whose set-meal flag is 2
 * hide the plus and minus buttons.
 */
package com.pelribex.server.mobilephone.addorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.bean.Mob_My_OrderList_ItemList;

import java.util.List;

public class ShopCartAdapter extends BaseAdapter {

    /**
     * Stays null until setItems is called. setItems does not notify the list, so the caller must
     * refresh the list after replacing the items.
     */
    private List<Mob_My_OrderList_ItemList> items;
    private View.OnClickListener groupClickListener;
    private View.OnClickListener subClickListener;
    private View.OnClickListener plusClickListener;

    public void setItems(List<Mob_My_OrderList_ItemList> items) {
        this.items = items;
    }

    public void setSubClickListener(View.OnClickListener subClickListener) {
        this.subClickListener = subClickListener;
    }

    public void setPlusClickListener(View.OnClickListener plusClickListener) {
        this.plusClickListener = plusClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row before setItems
        // supplies a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int positoin) {
        // Returns null while no list is set. A position outside the list throws from List.get.
        return items == null ? null : items.get(positoin);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_* attributes from the row
            // layout are not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_shopcart_item, null);
            holder = new ViewHolder();
            holder.groupView = convertView.findViewById(R.id.shopcart_item_group);
            holder.nameView = convertView.findViewById(R.id.tvName);
            holder.priceView = convertView.findViewById(R.id.tvPrice);
            holder.countView = convertView.findViewById(R.id.tvCount);
            holder.subButton = convertView.findViewById(R.id.btnSub);
            holder.plusButton = convertView.findViewById(R.id.btnPlus);
            // The holder is stored under a resource-id key, leaving the plain tags of the child
            // views free to carry the row's item.
            convertView.setTag(R.id.adapter_holder_orderlist, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.adapter_holder_orderlist);
        }

        Mob_My_OrderList_ItemList item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.priceView.setText(item.getPrice());
        holder.countView.setText(item.getQty());

        // 增加减少事件
        holder.plusButton.setTag(item);
        // Tags and listeners are set again on every bind, because a recycled row still holds the
        // previous item until they are overwritten.
        holder.plusButton.setOnClickListener(plusClickListener);
        holder.subButton.setTag(item);
        holder.subButton.setOnClickListener(subClickListener);
        holder.groupView.setTag(item);
        holder.groupView.setOnClickListener(groupClickListener);
        // 嵌套品不能添加减少
        boolean showPlusSub = item.getSetMealFlg() != 2;
        if (showPlusSub) {
            holder.plusButton.setVisibility(View.VISIBLE);
            holder.subButton.setVisibility(View.VISIBLE);
        } else {
            holder.plusButton.setVisibility(View.INVISIBLE);
            holder.subButton.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the findViewById results so a recycled row skips the lookups.
     */
    private class ViewHolder{
        TextView nameView;
        TextView priceView;
        TextView countView;
        ImageView subButton;
        ImageView plusButton;
        ViewGroup groupView;
    }

    /**
     * Takes effect for rows bound after this call, since getView attaches whatever listener the
     * field holds at that moment.
     */
    public void setGroupClickListener(View.OnClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }
}
