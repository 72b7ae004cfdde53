/*
 * Holds a package name and a card type. The shorter constructors default the card type to USERCARD
 * and the package to the app name from the MasterControllerClient singleton.
 */
package com.landicorp.android.eptapi.ipc;

import com.landicorp.android.eptapi.client.MasterControllerClient;

public class TagInfo{
    private String packageName;
    private String cardType;

    public TagInfo() {
        this("USERCARD");
    }

    public TagInfo(String cardType) {
        this(MasterControllerClient.getInstance().getAppName(), cardType);
    }

    public TagInfo(String packageName, String cardType) {
        this.packageName = packageName;
        this.cardType = cardType;
    }
}
