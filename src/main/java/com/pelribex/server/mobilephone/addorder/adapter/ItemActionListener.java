/*
 * Row actions the item adapters forward: step an item's quantity, or subtract it.
 */
package com.pelribex.server.mobilephone.addorder.adapter;

import com.pelribex.server.mobilephone.addorder.model.OrderItem;

public interface ItemActionListener {
    void onItemStep(OrderItem item, boolean showModifyQuantity);
    void onItemSubtract(OrderItem item);
}
