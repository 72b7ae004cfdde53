// Stand-in for the Lakala cloud POS print item (no registry serves it): a line of text with its
// size, weight and alignment, of which the stand-in printer keeps the text alone.
package com.lkl.cloudpos.aidl.printer;

public class PrintItemObj {
    public enum ALIGN {
        LEFT, CENTER, RIGHT
    }

    private final String text;

    public PrintItemObj(String text) {
        this.text = text;
    }

    public PrintItemObj(String text, int fontSize, boolean bold, ALIGN align) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
