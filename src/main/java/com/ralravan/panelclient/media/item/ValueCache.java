package com.ralravan.panelclient.media.item;

import java.util.HashMap;

/**
 * Maps an integer index to a string; key and version are fixed at construction.
 */
public class ValueCache {
    HashMap<Integer, String> values;
    String key;
    int version;

    public ValueCache (String key, int version) {
        values = new HashMap<>();

        this.key = key;
        this.version = version;
    }
    /**
     * Returns null for an index that was never stored.
     */
    public String getValue(int index) {
        return values.get(index);
    }
    public void clear () {
        values.clear();
    }

    /**
     * A second put at the same index replaces the earlier value.
     */
    public void putValue (int index, String value) {
        values.put(index, value);
    }

    public  String getKey () {
        return key;
    }

    public  int getVersion () {
        return version;
    }
}
