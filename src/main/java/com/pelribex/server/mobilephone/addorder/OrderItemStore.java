/*
 * Contract for a store of order line items. Callers read the current list, change one item's
 * quantity, add an item from its id, name and price (with or without remarks), or empty the list.
 */
package com.pelribex.server.mobilephone.addorder;

import com.pelribex.bean.Mob_My_OrderList_ItemList;

import java.util.List;

public interface OrderItemStore {
    public List<Mob_My_OrderList_ItemList> getOrderItems();

    public void updateItem(Mob_My_OrderList_ItemList item, Double quantity, double pressTime);

    public void addItem(String itemId, String name, String price);
    public void addItemDetailed(String itemId, String name, String price, String remarks);

    public void clearItems();
}
