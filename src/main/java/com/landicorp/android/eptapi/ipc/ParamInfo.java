/*
 * Holds a package name and a card type. The shorter constructors default the card type to USERCARD
 * and the package to the app name from the MasterControllerClient singleton.
 */
package com.landicorp.android.eptapi.ipc;

import com.landicorp.android.eptapi.client.MasterControllerClient;

public class ParamInfo{
    private String packageName;
    private String cardType;

    public ParamInfo() {
        this("USERCARD");
    }

    public ParamInfo(String cardType) {
        this(MasterControllerClient.getInstance().getAppName(), cardType);
    }

    public ParamInfo(String packageName, String cardType) {
        this.packageName = packageName;
        this.cardType = cardType;
    }
}
