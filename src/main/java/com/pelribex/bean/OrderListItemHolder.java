/*
 * Holds one item's display and count state in public fields. Unlike the other beans, several
 * fields start with defaults rather than null: count 0.0, iCountTotal 0, itemFlag -1 and empty
 * keyword strings.
 */
package com.pelribex.bean;

@Deprecated
public class OrderListItemHolder {
    public String ItemID;
    public String cCode;
    public int iSelloutFlg;
    public int iSetMealFlg;
    public int iSetMealType;
    public String name;
    public String price;
    public String unit;
    public Double count = 0.0;
    public int iCountTotal = 0;
    public int itemFlag = -1;
    public String keyWDNumber = "";
    public String keyWDWord = "";
}
