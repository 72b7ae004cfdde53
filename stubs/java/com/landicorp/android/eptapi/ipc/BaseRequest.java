// Part of the Landi EPT SDK that its copy under src/main/java names and lacks (no registry serves
// the SDK): a request to the terminal service for an app's card type, with its transaction codes.
package com.landicorp.android.eptapi.ipc;

public class BaseRequest<T> {
    protected final String packageName;
    protected final String cardType;
    protected final int[] codes;

    public BaseRequest(String packageName, int firstCode, int secondCode, String cardType) {
        this.packageName = packageName;
        this.cardType = cardType;
        this.codes = new int[] {firstCode, secondCode};
    }
}
