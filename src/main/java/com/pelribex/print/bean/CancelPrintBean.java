/*
 * Cancel bill that presets the inherited head in its constructor and adds a table name.
 */
package com.pelribex.print.bean;

public class CancelPrintBean extends BasePrintBean {

    String tableName;//餐桌名称

    public CancelPrintBean() {
        head = "退单";
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
