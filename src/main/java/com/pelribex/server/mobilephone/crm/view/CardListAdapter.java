/*
 * Shows each card in a two-line system row, drawn from the list the adapter holds. setCards swaps
 * that list without calling notifyDataSetChanged, so the caller must call it for the list view to
 * refresh.
 */
package com.pelribex.server.mobilephone.crm.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelribex.server.mobilephone.crm.bean.CardBean;

import java.util.List;

/** The cards found for a mobile number: number and kind, then owner and mobile. */
public class CardListAdapter extends BaseAdapter {

    /**
     * The list must not be null, because the count, the items and the rows all read it directly.
     */
    private List<CardBean> cards;

    public CardListAdapter(List<CardBean> cards) {
        this.cards = cards;
    }

    public List<CardBean> getCards() {
        return cards;
    }

    public void setCards(List<CardBean> cards) {
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a different card after setCards or after
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle; both text lines are set on every
        // call, so a reused row keeps no text from an earlier card.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        CardBean card = cards.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(card.getCardNo() + "  " + card.getKindName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(card.getName() + "  " + card.getMobile());
        return convertView;
    }
}
