/*
 * Holds order data as string key-value pairs, which become the values sent to the gateway.
 */
package com.brivetor.android.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderInfo {
    /**
     * LinkedHashMap keeps keys in insertion order. getValues returns this live map, not a copy.
     */
    protected final Map<String, String> values = new LinkedHashMap<String, String>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public Map<String, String> getValues() {
        return values;
    }
}
