package com.pelribex.bean;

/**
 * One heading of the old ordering screen's menu lists: a dish class (id = cItemClasID) or a fixed
 * type (id ""), with whether its row on the left is the selected one.
 */
@Deprecated
public class OrderListTypeBean {
    public boolean isSelected;
    public String id;
    public String name;

    public OrderListTypeBean(boolean isSelected, String id, String name) {
        this.isSelected = isSelected;
        this.id = id;
        this.name = name;
    }
}
