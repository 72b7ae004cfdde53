// Stand-in for the iBoxPay cashbox SDK's string map handed with a trade (no registry serves it).
package com.iboxpay.cashbox.minisdk.model;

import java.util.HashMap;
import java.util.Map;

public class ParcelableMap {
    private final Map<String, String> map = new HashMap<String, String>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    public Map<String, String> getMap() {
        return map;
    }
}
