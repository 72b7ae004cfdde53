/*
 * Implements PrintSpacer's four spacing steps by passing the item list straight to the matching
 * PrintLayoutUtil helpers: small gap, large gap, divider and a single blank line. It keeps no
 * state of its own.
 */
package com.pelribex.print.layout;

import com.pelribex.print.base.bean.PrintItemBean;
import com.pelribex.print.receipt.PrintLayoutUtil;

import java.util.ArrayList;

/**
 * 盒子打印机的间隔：全角分隔线
 */
public class ModelFourPrinterDriver extends PrintSpacer {
    @Override
    public void addSmallGap(ArrayList<PrintItemBean> items) {
        PrintLayoutUtil.addTwoBlankItems(items);
    }

    @Override
    public void addLargeGap(ArrayList<PrintItemBean> items) {
        PrintLayoutUtil.addFiveBlankItems(items);
    }

    @Override
    public void addDivider(ArrayList<PrintItemBean> items) {
        PrintLayoutUtil.addDashSeparator(items);
    }

    @Override
    public void addBlankLine(ArrayList<PrintItemBean> items) {
        PrintLayoutUtil.addBlankItem(items);
    }
}
