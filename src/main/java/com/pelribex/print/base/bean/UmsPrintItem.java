/*
 * Immutable pair of text and font size, reusing PrintItemBean's size enum so these lines carry the
 * same two sizes.
 */
package com.pelribex.print.base.bean;

/**
 * 银联商务打印行
 */
public class UmsPrintItem {
    private String text;
    private PrintItemBean.fontSize fontSize;

    public UmsPrintItem(String text, PrintItemBean.fontSize fontSize) {
        this.text = text;
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public PrintItemBean.fontSize getFontSize() {
        return fontSize;
    }
}
