/*
 * Immutable pair of a pay way's name and its money amount, both kept as text.
 */
package com.pelribex.print.bean;

public class PayWayPrintInfo {
    String name;
    String money;

    public PayWayPrintInfo(String name, String money) {
        this.name = name;
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }
}
