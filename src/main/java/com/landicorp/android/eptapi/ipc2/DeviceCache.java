/*
 * Keeps a static per-name DeviceCache map; remove drops a name's entry under the map's lock and
 * does nothing for an unknown name.
 */
package com.landicorp.android.eptapi.ipc2;

import java.util.HashMap;
import java.util.Map;

public class DeviceCache {
    private static Map<String, DeviceCache> caches = new HashMap<String, DeviceCache>();

    public static void remove(String name) {
        synchronized (caches) {
            if (caches.containsKey(name)) {
                caches.remove(name);
            }
        }
    }
}
