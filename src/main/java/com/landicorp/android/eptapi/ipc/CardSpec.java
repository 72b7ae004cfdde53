/*
 * Holds a module name, a timeout and a card type, all of which are required at construction.
 */
package com.landicorp.android.eptapi.ipc;

public class CardSpec{

    private String module;
    private int timeout;
    private String cardType;

    public CardSpec(String module,
                    int timeout,
                    String cardType) {
        this.module = module;
        this.timeout = timeout;
        this.cardType = cardType;
    }
}
