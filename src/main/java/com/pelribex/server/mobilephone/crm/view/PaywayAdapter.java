/*
 * Adapts a list of pay-way beans to a list widget, one single-line text row per entry showing its
 * dicName, with the row position as the item id. The list is kept by reference, so later changes
 * to it reach the adapter.
 */
package com.pelribex.server.mobilephone.crm.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelribex.server.mobilephone.crm.bean.PaywayBean;

import java.util.List;

/** The pay ways of the charge screen's picker. */
public class PaywayAdapter extends BaseAdapter {

    private final List<PaywayBean> payways;

    public PaywayAdapter(List<PaywayBean> payways) {
        this.payways = payways;
    }

    @Override
    public int getCount() {
        return payways.size();
    }

    @Override
    public Object getItem(int position) {
        return payways.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; the platform's simple_list_item_1 is
        // inflated only otherwise. That layout's root is a TextView, which the cast below relies
        // on.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(payways.get(position).getDicName());
        return convertView;
    }
}
