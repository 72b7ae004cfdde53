// Part of the Landi EPT SDK that its copy under src/main/java names and lacks (no registry serves
// the SDK): looks up a system service by name, null when the terminal has no such service.
package com.landicorp.android.eptapi.client;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceLocator {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
