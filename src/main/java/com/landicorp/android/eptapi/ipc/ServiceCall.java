/*
 * A base request built with the numbers 775 and 777 plus the card type, paired with a Transaction
 * that uses 773, 776 and 774. The shorter constructors default to USERCARD and to the
 * MasterControllerClient app name.
 */
package com.landicorp.android.eptapi.ipc;

import com.landicorp.android.eptapi.client.MasterControllerClient;

public class ServiceCall extends BaseRequest<Object>{

    private String cardType = null;
    private Transaction transaction = null;

    public ServiceCall() {
        this("USERCARD");
    }

    public ServiceCall(String cardType) {
        this(MasterControllerClient.getInstance().getAppName(), cardType);
    }

    public ServiceCall(String packageName, String cardType) {
        super(packageName, 775, 777, cardType);
        this.cardType = cardType;
        transaction = new Transaction(packageName, cardType, 773, 776, 774);
    }
}
