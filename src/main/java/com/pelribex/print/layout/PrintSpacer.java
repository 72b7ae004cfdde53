/*
 * Appends spacing items to a receipt item list: blank lines that each hold a single space, gaps of
 * 2 or 5 such lines, and a dashed divider line.
 */
package com.pelribex.print.layout;

import com.pelribex.print.base.bean.PrintItemBean;

import java.util.ArrayList;

public class PrintSpacer {
    public void addSmallGap(ArrayList<PrintItemBean> items) {
        addBlankLines(items, 2);
    }

    public void addLargeGap(ArrayList<PrintItemBean> items) {
        addBlankLines(items, 5);
    }

    public void addDivider(ArrayList<PrintItemBean> items) {
        items.add(new PrintItemBean("--------------------------------"));
    }

    /**
     * A count of zero or less adds nothing.
     */
    public void addBlankLines(ArrayList<PrintItemBean> items, int lines) {
        for (int i = 0; i < lines; i++) {
            addBlankLine(items);
        }
    }

    public void addBlankLine(ArrayList<PrintItemBean> items) {
        items.add(new PrintItemBean(" "));
    }
}
