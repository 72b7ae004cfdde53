// Stand-in for the iBoxPay terminal's print item (no registry serves it): text in a character
// size, of which the stand-in printer keeps the text.
package com.iboxpay.print.model;

public class PrintItemJobInfo {
    public final String text;

    public PrintItemJobInfo(String text, CharacterParams params) {
        this.text = text;
    }
}
