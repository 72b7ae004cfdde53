/*
 * Bundles a text line with four styling values whose types come from the cn.weipass library,
 * filled by constructors that default whatever the caller omits. Getters and setters expose each
 * value unchanged.
 */
package com.pelribex.print.base.bean;

import cn.weipass.a.a.i;
import cn.weipass.a.a.k;

/**
 * 旺POS打印
 */

public class WangPosPrintItemObj {
    private String text;
    private k.a_2 family;
    private k.b_2 size;
    private k.c_2 style;
    private i.a_2 gravity;

    /**
     * Defaults used here are family SONG, size MEDIUM, style NORMAL and gravity LEFT; the other
     * constructors repeat these for every value they do not take.
     */
    public WangPosPrintItemObj(String text) {
        this.text = text;
        this.family = k.a_2.SONG;
        this.size = k.b_2.MEDIUM;
        this.style = k.c_2.NORMAL;
        this.gravity = i.a_2.LEFT;
    }

    /**
     * Only the size differs from the one-argument defaults; passing null stores null, as no check
     * is made.
     */
    public WangPosPrintItemObj(String text, k.b_2 type) {
        this.text = text;
        this.family = k.a_2.SONG;
        this.size = type;
        this.style = k.c_2.NORMAL;
        this.gravity = i.a_2.LEFT;
    }

    @Deprecated
    public WangPosPrintItemObj(String text, i.a_2 align) {
        this.text = text;
        this.family = k.a_2.SONG;
        this.size = k.b_2.MEDIUM;
        this.style = k.c_2.NORMAL;
        this.gravity = align;
    }

    /**
     * Stores all five arguments as given, with no defaults applied.
     */
    @Deprecated
    public WangPosPrintItemObj(String text, k.a_2 family, k.b_2 type, k.c_2 style, i.a_2 align) {
        this.text = text;
        this.family = family;
        this.size = type;
        this.style = style;
        this.gravity = align;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public k.a_2 getFamily() {
        return family;
    }

    public void setFamily(k.a_2 family) {
        this.family = family;
    }

    public k.b_2 getSize() {
        return size;
    }

    public void setSize(k.b_2 size) {
        this.size = size;
    }

    public k.c_2 getStyle() {
        return style;
    }

    public void setStyle(k.c_2 style) {
        this.style = style;
    }

    public i.a_2 getGravity() {
        return gravity;
    }

    public void setGravity(i.a_2 gravity) {
        this.gravity = gravity;
    }
}
