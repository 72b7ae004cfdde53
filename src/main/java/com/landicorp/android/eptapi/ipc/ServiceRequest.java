/*
 * A base request for a package and card type with the fixed numbers 518 and 529. Both values are
 * also kept in its own fields.
 */
package com.landicorp.android.eptapi.ipc;

public class ServiceRequest extends BaseRequest<Object> implements Invocable {
    private String packageName;
    private String cardType;

    public ServiceRequest(String packageName, String cardType) {
        super(packageName, 518, 529, cardType);
        this.packageName = packageName;
        this.cardType = cardType;
    }
}
