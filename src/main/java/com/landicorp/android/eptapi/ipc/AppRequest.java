/*
 * Pairs a package name with a card type. The shorter constructors default the card type to
 * USERCARD and the package to the app name from the MasterControllerClient singleton.
 */
package com.landicorp.android.eptapi.ipc;

import com.landicorp.android.eptapi.client.MasterControllerClient;

public class AppRequest{
    private String packageName;
    private String cardType;

    public AppRequest() {
        this("USERCARD");
    }

    public AppRequest(String cardType) {
        this(MasterControllerClient.getInstance().getAppName(), cardType);
    }

    public AppRequest(String packageName, String cardType) {
        this.packageName = packageName;
        this.cardType = cardType;
    }
}
