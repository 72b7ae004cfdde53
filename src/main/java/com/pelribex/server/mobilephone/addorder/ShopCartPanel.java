/*
 * Shows the order's cart as a list inside a container that fades in and out. The data lives in an
 * OrderItemStore. show() reads the store's current items; on first use it builds the
 * ShopCartAdapter and wires the plus, minus and row-tap listeners, and after that it only swaps
 * the list. Every row action writes to the store and then re-reads its items through refreshItems,
 * so the list follows the store rather than local edits. A tap on the container hides the panel,
 * and the clear button empties both the shown list and the store.
 */
package com.pelribex.server.mobilephone.addorder;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.pelribex.R;
import com.pelribex.bean.Mob_My_OrderList_ItemList;
import com.pelribex.pubview.MaxHeightListView;
import com.pelribex.server.mobilephone.addorder.adapter.ShopCartAdapter;
import com.pelribex.utils.InputDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShopCartPanel implements View.OnClickListener {
    /**
     * True between show() and hide(). hide() checks it, so a second call does nothing and returns
     * false.
     */
    private boolean visible;
    private ViewGroup cartContainer;
    /**
     * The list last read from the store and handed to the adapter. It is null until show() runs.
     */
    private List<Mob_My_OrderList_ItemList> items;
    private InputDialog quantityDialog;
    private OrderItemStore groupedAdapter;
    private ShopCartAdapter adapter;
    private MaxHeightListView listView;
    /**
     * Used as the adapter's plus listener. The row's tag is the cart entry, and its SOLDID, item
     * code and quantity go to the store's addItem before the list is reloaded.
     */
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
            groupedAdapter.addItem(item.getSOLDID(), item.getItemCode(), item.getQty());
            refreshItems();
        }
    };
    /**
     * Used as the minus listener. It passes the entry's item ID along with SOLDID, code and
     * quantity to addItemDetailed, then reloads.
     */
    View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
            groupedAdapter.addItemDetailed(item.getItemID(), item.getSOLDID(), item.getItemCode(), item.getQty());
            refreshItems();
        }
    };
    /**
     * A row tap opens a numeric quantity editor prefilled with the entry's current quantity.
     * Entries whose set-meal flag is 2 are ignored, so no dialog appears for them.
     */
    View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(cartContainer.getContext(), "shopcart_edit_count");
            final Mob_My_OrderList_ItemList item = (Mob_My_OrderList_ItemList) v.getTag();
            if (item.getSetMealFlg() != 2) {
                quantityDialog.showInput("请输入品项数量", InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER, new View
                        .OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String quantity = quantityDialog.getText();
                                // Empty, non-numeric, zero or negative text leaves the dialog open
                                // and changes nothing. For example, "0" or "abc" does nothing,
                                // while "2.5" is accepted.
                                if (!TextUtils.isEmpty(quantity) && isPositiveNumber(quantity)) {
                                    quantityDialog.dismiss();
                                    // The store receives the entry with both the old quantity and
                                    // the new one, e.g. 1.0 and 2.5.
                                    groupedAdapter.updateItem(item, Double.valueOf(item.getQty()), Double.parseDouble(quantityDialog.getText()));
                                    refreshItems();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quantityDialog.dismiss();
                            }
                        }, item.getQty());
            }
        }
    };

    /**
     * Both ids must exist under parent, because the cart container and the list are looked up
     * there. The container and its clear button send their clicks to onClick.
     */
    public ShopCartPanel(ViewGroup parent, OrderItemStore groupedAdapter) {
        this.groupedAdapter = groupedAdapter;
        cartContainer = (ViewGroup) parent.findViewById(R.id.shopcart_group);
        cartContainer.findViewById(R.id.shopcart_clear).setOnClickListener(this);
        listView = (MaxHeightListView) parent.findViewById(R.id.shopcart_list);
        cartContainer.setOnClickListener(this);
        quantityDialog = new InputDialog(parent.getContext());
    }

    public boolean isShowing() {
        return visible;
    }

    public void show() {
        visible = true;

        // Read again on every show, so the panel picks up changes made to the store while it was
        // hidden.
        items = groupedAdapter.getOrderItems();

        // The adapter is created on the first show only, and its listeners are wired once here.
        // Later shows just hand over the new list and notify.
        if (adapter == null) {
            adapter = new ShopCartAdapter();
            adapter.setItems(items);
            adapter.setPlusClickListener(deleteListener);
            adapter.setSubClickListener(updateListener);
            adapter.setGroupClickListener(editListener);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        cartContainer.setVisibility(View.VISIBLE);
        cartContainer.startAnimation(createShowAnimation());
    }

    /**
     * Returns true only when the panel was visible and has just been hidden, so callers can tell
     * whether the call changed anything.
     */
    public boolean hide() {
        boolean shown = false;

        if (visible) {
            visible = false;
            cartContainer.startAnimation(createHideAnimation());
            cartContainer.setVisibility(View.GONE);
            shown = true;
        }

        return shown;
    }

    /**
     * Runs after every row action. It needs the adapter that show() creates, and show() is the
     * only place the row listeners are attached.
     */
    private void refreshItems() {
        items = groupedAdapter.getOrderItems();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Parses with Float, so "1e2" counts as positive, and any unparseable text returns false
     * instead of throwing.
     */
    private static boolean isPositiveNumber(String text) {
        try {
            return Float.valueOf(text) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Empties the local list in place and redraws before clearing the store. If no list
            // has been loaded yet, only the redraw and the store clear run.
            case R.id.shopcart_clear:
                if (items != null) {
                    items.clear();
                }
                adapter.notifyDataSetChanged();
                groupedAdapter.clearItems();
                break;
            // A tap on the container background closes the panel.
            case R.id.shopcart_group:
                hide();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new 200 ms fade from opaque to transparent on each call, so a show and a hide never
     * share one animation object.
     */
    public Animation createHideAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        return animation;
    }

    public Animation createShowAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(200);
        return animation;
    }

    /**
     * Selects the last row so the newest entry is in view. Does nothing before show() or when the
     * cart is empty.
     */
    public void scrollToBottom() {
        if (items != null && items.size() > 0) {
            listView.setSelection(items.size() - 1);
        }
    }
}
