package com.pelribex.server.mobilephone.addorder.model;

/**
 * One dish of the ordering lists (a row of ItemView). markerType is the list marker: 0 current
 * price, 1 new, 2 promotion, 3 recommended, 4 set meal, 5 limited, 6 temporary, 7 sold out, -1 none.
 */
public class OrderItem {

    public String itemId;
    public String itemCode;
    public String itemName;
    public String keyword;
    public String digitKey;
    public String price;
    public String unitName;
    public int setMealFlag;
    public int setMealPriceType;
    public int banquetFlag;
    public int specFlag;
    public int selloutFlag;
    public int currentSaleQty;
    /** 0 single unit; otherwise the item has more units (iMu) chosen in the unit dialog. */
    public int unitMode;
    public int markerType = -1;
    /** Quantity of this item in the cart. */
    public double quantity;
}
