/*
 * Holds one printable line for the print layout code; the size defaults to normal and setSize can
 * change it after construction, while text and title are fixed once set.
 */
package com.pelribex.print.base.bean;

/**
 * 打印行：文字、是否标题、字号
 */
public class PrintItemBean {
    public enum fontSize {
        normal, big
    }

    private String text;
    private boolean title;
    private fontSize size = fontSize.normal;

    public PrintItemBean(String text) {
        this.text = text;
    }

    public PrintItemBean(String text, boolean big) {
        // The two-argument form never marks a title; big only chooses the font size.
        this(text, false, big);
    }

    public PrintItemBean(String text, boolean title, boolean big) {
        this.text = text;
        this.title = title;
        this.size = big ? fontSize.big : fontSize.normal;
    }

    public String getText() {
        return text;
    }

    public boolean isTitle() {
        return title;
    }

    public fontSize getSize() {
        return size;
    }

    public void setSize(fontSize size) {
        this.size = size;
    }
}
