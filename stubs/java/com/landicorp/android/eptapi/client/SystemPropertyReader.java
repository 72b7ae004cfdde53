// Part of the Landi EPT SDK that its copy under src/main/java names and lacks (no registry serves
// the SDK): reads an Android system property, the default when it is not set.
package com.landicorp.android.eptapi.client;

import android.os.SystemProperties;

public class SystemPropertyReader {
    public static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
}
