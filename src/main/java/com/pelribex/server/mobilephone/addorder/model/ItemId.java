/*
 * Holds one item id string, which is read through its getter.
 */
package com.pelribex.server.mobilephone.addorder.model;

public class ItemId {

    String itemId;

    public String getItemId() {
        return itemId;
    }
}
