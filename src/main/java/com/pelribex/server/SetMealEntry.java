package com.pelribex.server;

/**
 * One line of a set meal (SetMeal_Def), with the item currently chosen for it (the default or a
 * SetMeal_Rep replacement). Required lines (requiredFlag 1) are always taken and may be replaced;
 * the others are options the guest may add, each adding optionAddPrice (times the quantity when
 * addPriceByQtyFlag is 1).
 */
public class SetMealEntry {
	public int index;
	public String setMealDtId;
	public String itemId;
	public String itemCode;
	public String defaultItemCode;
	public String itemName;
	public String unitName;
	public double baseQty;
	public double defaultQty;
	public double quantity;
	public int requiredFlag;
	public int replaceCount;
	public boolean selected;
	public double stdPrice;
	public double optionAddPrice;
	public int addPriceByQtyFlag;
}
