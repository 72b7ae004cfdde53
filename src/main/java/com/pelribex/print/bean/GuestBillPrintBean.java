/*
 * Guest bill whose only addition is presetting the inherited head.
 */
package com.pelribex.print.bean;

/**
 * 客用单
 */

public class GuestBillPrintBean extends BasePrintBean {

    public GuestBillPrintBean() {
        head = "客用单";
    }
}
