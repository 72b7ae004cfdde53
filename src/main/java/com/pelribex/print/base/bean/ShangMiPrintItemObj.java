/*
 * Carries one printable line as a name with an alignment int and a float font size; the
 * constructors differ only in which of these fall back to defaults.
 */
package com.pelribex.print.base.bean;

public class ShangMiPrintItemObj {

    private String name;
    private int align;
    private float font;

    /**
     * Defaults are align 0 and font 24f; the two-argument constructor keeps the same 24f font.
     */
    public ShangMiPrintItemObj(String name) {
        this.name = name;
        align = 0;
        font = 24f;
    }

    public ShangMiPrintItemObj(String name, int align) {
        this.name = name;
        this.align = align;
        font = 24f;

    }

    public ShangMiPrintItemObj(String name, int align, float font) {
        this.name = name;
        this.align = align;
        this.font = font;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public float getFont() {
        return font;
    }

    public void setFont(float font) {
        this.font = font;
    }

}
