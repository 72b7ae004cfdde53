/*
 * Shows each card kind's name in a one-line system row, over the list given to the constructor.
 */
package com.pelribex.server.mobilephone.crm.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelribex.server.mobilephone.crm.bean.CardTypeBean;

import java.util.List;

/** The card kinds of the sale screen's picker. */
public class CardTypeAdapter extends BaseAdapter {

    /**
     * Final, so the list itself cannot be swapped; to change the kinds, change this same list and
     * notify, or make a new adapter.
     */
    private final List<CardTypeBean> cardTypes;

    public CardTypeAdapter(List<CardTypeBean> cardTypes) {
        this.cardTypes = cardTypes;
    }

    @Override
    public int getCount() {
        return cardTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return cardTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is itself a TextView, which is why the recycled or
            // new view is cast directly instead of being searched for text1.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(cardTypes.get(position).getKindName());
        return convertView;
    }
}
