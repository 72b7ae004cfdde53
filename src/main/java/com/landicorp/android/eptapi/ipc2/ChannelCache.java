/*
 * Holds per-name ChannelCache maps whose only operation here is remove, which drops the name from
 * both the flat and the nested map, each under that map's own lock.
 */
package com.landicorp.android.eptapi.ipc2;

import java.util.HashMap;
import java.util.Map;

public class ChannelCache {
    private static Map<String, ChannelCache> caches = new HashMap<String, ChannelCache>();
    private static Map<String, Map<String, ChannelCache>> nestedCaches = new HashMap<String, Map<String, ChannelCache>>();
    
    public static void remove(String name) {
        synchronized (caches) {
            if (caches.containsKey(name)) {
                caches.remove(name);
            }
        }
        synchronized (nestedCaches) {
            if (nestedCaches.containsKey(name)) {
                nestedCaches.remove(name);
            }
        }
    }
}
