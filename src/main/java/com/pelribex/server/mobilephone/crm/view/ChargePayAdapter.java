/*
 * Shows one two-line row per pay way, with the name above its sum prefixed by ¥. setItems replaces
 * the list without notifying, so a caller must call notifyDataSetChanged afterwards for the rows
 * to change.
 */
package com.pelribex.server.mobilephone.crm.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelribex.server.mobilephone.crm.bean.ChargePayBean;

import java.util.List;

/** Charge totals per pay way: the pay way's name and its sum. */
public class ChargePayAdapter extends BaseAdapter {

    private List<ChargePayBean> items;

    public ChargePayAdapter(List<ChargePayBean> items) {
        this.items = items;
    }

    public void setItems(List<ChargePayBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must not be null, because the count, items and rows read it directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a pay way when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // The sum is joined to the ¥ sign exactly as the bean gives it, so "120.00" shows as ¥
        // 120.00 with no rounding or formatting here.
        ChargePayBean item = items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("¥ " + item.getSumMoney());
        return convertView;
    }
}
