/*
 * Holds one line of a shift total: an id, a name, a count and an amount, each kept as a String;
 * WorkCountBean carries a list of these in its chargePay field.
 */
package com.pelribex.server.mobilephone.crm.bean;

public class ChargePayBean {

    private String id;
    private String name;
    /**
     * Count and amount are stored exactly as given; nothing here parses or checks them, so a null
     * or non-numeric value passes straight through.
     */
    private String sumCount;
    private String sumMoney;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSumCount(String sumCount) {
        this.sumCount = sumCount;
    }

    public String getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(String sumMoney) {
        this.sumMoney = sumMoney;
    }
}
