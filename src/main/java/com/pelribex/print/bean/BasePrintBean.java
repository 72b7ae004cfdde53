/*
 * Common content of a printed bill: a head title set by subclass constructors, plus top lines,
 * dish items and bottom lines kept in lists that start empty.
 */
package com.pelribex.print.bean;

import java.util.ArrayList;

public class BasePrintBean {

    protected String head;
    ArrayList<String> topInfo = new ArrayList<>();
    ArrayList<PrintDishInfo> items = new ArrayList<>();
    ArrayList<String> bottomInfo = new ArrayList<>();//单子底部打印信息

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    /**
     * Getters return the live lists, so callers can append to them directly. Setters replace the
     * list reference, including with null.
     */
    public ArrayList<String> getTopInfo() {
        return topInfo;
    }

    public void setTopInfo(ArrayList<String> topInfo) {
        this.topInfo = topInfo;
    }

    public ArrayList<PrintDishInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<PrintDishInfo> items) {
        this.items = items;
    }

    public ArrayList<String> getBottomInfo() {
        return bottomInfo;
    }

    public void setBottomInfo(ArrayList<String> bottomInfo) {
        this.bottomInfo = bottomInfo;
    }
}
