/*
 * Holds one line of printable text with an offset, a font type and a font scale, all plain ints
 * passed through unchanged. The shorter constructors delegate to the four-argument one with offset
 * 0 and font type 2.
 */
package com.pelribex.print.base.bean;

public class MeiTuanPrintItemObj {
    private int offset;// 偏移量
    private int fontType;// 字体类型
    private int fontScale;// 字体缩放
    private String content;// 内容

    public MeiTuanPrintItemObj(String content) {
        this(0, 2, 1, content);
    }

    public MeiTuanPrintItemObj(int fontScale, String content) {
        this(0, 2, fontScale, content);
    }

    public MeiTuanPrintItemObj(int offset, int fontType, int fontScale, String content) {
        this.offset = offset;
        this.fontType = fontType;
        this.fontScale = fontScale;
        // Every constructor path turns each ASCII % into the full-width ％, so "50%" becomes "50％".
        // A null content throws NullPointerException here, and setContent stores its text without
        // this substitution.
        this.content = content.replace("%","％");
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getFontScale() {
        return fontScale;
    }

    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
