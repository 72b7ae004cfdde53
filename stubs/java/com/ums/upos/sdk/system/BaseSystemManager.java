// Stand-in for the UMS (ChinaUMS) POS SDK's system manager (no registry serves it): logging in to
// the device service always succeeds (status 0).
package com.ums.upos.sdk.system;

import android.content.Context;
import android.os.Bundle;

import com.ums.upos.sdk.exception.SdkException;

public class BaseSystemManager {
    private static final BaseSystemManager INSTANCE = new BaseSystemManager();

    public static BaseSystemManager getInstance() {
        return INSTANCE;
    }

    public void deviceServiceLogin(Context context, Bundle options, String version,
            OnServiceStatusListener listener) throws SdkException {
        listener.onStatus(0);
    }

    public void deviceServiceLogout() {
    }
}
