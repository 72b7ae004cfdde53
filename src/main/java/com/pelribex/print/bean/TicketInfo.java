/*
 * Immutable; qty and endTime are plain strings, so their format is whatever the caller passes and
 * is not checked here.
 */
package com.pelribex.print.bean;

/**
 * 代金券：名称、张数、到期时间
 */
public class TicketInfo {
    String name;
    String qty;
    String endTime;

    public TicketInfo(String name, String qty, String endTime) {
        this.name = name;
        this.qty = qty;
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public String getQty() {
        return qty;
    }

    public String getEndTime() {
        return endTime;
    }
}
