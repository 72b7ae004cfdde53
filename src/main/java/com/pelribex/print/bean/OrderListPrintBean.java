/*
 * Order list bill adding a table name; its head stays null unless set.
 */
package com.pelribex.print.bean;

public class OrderListPrintBean extends BasePrintBean {
    String tableName;//餐桌名称

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
