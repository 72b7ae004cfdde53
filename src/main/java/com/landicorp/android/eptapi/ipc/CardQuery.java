/*
 * Holds a module name, a timeout and a card type. The two-argument constructor uses USERCARD as
 * the card type.
 */
package com.landicorp.android.eptapi.ipc;

public class CardQuery{

    private String module;
    private int timeout;
    private String cardType;

    public CardQuery(String module,
                     int timeout) {
        this(module, timeout, "USERCARD");
    }

    public CardQuery(String module,
                     int timeout,
                     String cardType) {
        this.module = module;
        this.timeout = timeout;
        this.cardType = cardType;
    }
}
