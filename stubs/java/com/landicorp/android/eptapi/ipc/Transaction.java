// Part of the Landi EPT SDK that its copy under src/main/java names and lacks (no registry serves
// the SDK): the transaction codes of an app's card type.
package com.landicorp.android.eptapi.ipc;

public class Transaction {
    final String packageName;
    final String cardType;
    final int[] codes;

    public Transaction(String packageName, String cardType, int firstCode, int secondCode, int thirdCode) {
        this.packageName = packageName;
        this.cardType = cardType;
        this.codes = new int[] {firstCode, secondCode, thirdCode};
    }
}
