/*
 * Mutable holder for one dish row to print; every field is a String, so quantity, price and total
 * arrive already formatted and nothing here computes the total from price and qty. Fields stay
 * null until set, and nothing checks them.
 */
package com.pelribex.print.bean;

/**
 * 打印品项
 */
public class PrintDishInfo {
    String name;
    String qty;
    String price;
    String total;
    String unitName;
    String rerarks;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getRerarks() {
        return rerarks;
    }

    public void setRerarks(String rerarks) {
        this.rerarks = rerarks;
    }
}
