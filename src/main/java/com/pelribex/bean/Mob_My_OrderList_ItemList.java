/*
 * Holds one line of an order list: name, price, quantities, request text and three identifiers,
 * all as strings, plus an int SetMealFlg and an open flag. An instance can be built empty and
 * filled through the setters, or filled in one step by the ten-argument constructor.
 */
package com.pelribex.bean;

public class Mob_My_OrderList_ItemList {
    private String Name;
    /**
     * Price and both quantities are stored as text with no parsing or range checks.
     */
    private String Price;
    private String Qty;
    private String SQty;
    private String Request;
    private String SOLDID;
    private String ItemID;
    private String ItemCode;
    private int SetMealFlg;
    /**
     * Because IsOpen and SetMealFlg are primitives, an instance from the no-argument constructor
     * starts with IsOpen false and SetMealFlg 0.
     */
    private boolean IsOpen;

    public Mob_My_OrderList_ItemList() {}

    public Mob_My_OrderList_ItemList(String name, String price, String qty, String sQty, String request,
            String soldId, String itemId, String itemCode, int setMealFlg, Boolean isOpen) {
        Name = name;
        Price = price;
        Qty = qty;
        SQty = sQty;
        Request = request;
        SOLDID = soldId;
        ItemID = itemId;
        ItemCode = itemCode;
        SetMealFlg = setMealFlg;
        // The Boolean argument is unboxed into the primitive field, so passing null here throws
        // NullPointerException.
        IsOpen = isOpen;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getQty() {
        return Qty;
    }

    public void setQty(String qty) {
        Qty = qty;
    }

    public String getSQty() {
        return SQty;
    }

    public void setSQty(String sQty) {
        SQty = sQty;
    }

    public String getRequest() {
        return Request;
    }

    public void setRequest(String request) {
        Request = request;
    }

    public String getSOLDID() {
        return SOLDID;
    }

    public void setSOLDID(String soldId) {
        SOLDID = soldId;
    }

    public String getItemID() {
        return ItemID;
    }

    public void setItemID(String itemId) {
        ItemID = itemId;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public int getSetMealFlg() {
        return SetMealFlg;
    }

    public void setSetMealFlg(int setMealFlg) {
        SetMealFlg = setMealFlg;
    }

    public boolean getIsOpen() {
        return IsOpen;
    }

    public void setIsOpen(Boolean isOpen) {
        // This unboxes the Boolean in the same way as the constructor, so a null argument throws
        // NullPointerException.
        IsOpen = isOpen;
    }
}
