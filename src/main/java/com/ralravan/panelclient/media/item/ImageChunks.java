/*
 * Holds string chunks in a map keyed by integer index, next to a key and a version fixed at
 * construction, which getFileName and getChunkCount hand back.
 */
package com.ralravan.panelclient.media.item;

import java.util.HashMap;

public class ImageChunks {
    HashMap<Integer, String> values;
    String key;
    int version;

    public ImageChunks (String key, int version) {
        values = new HashMap<>();

        this.key = key;
        this.version = version;
    }
    /**
     * Returns null for an index never put or wiped by clear; putting an index twice keeps the last
     * value.
     */
    public String getChunk(int index) {
        return values.get(index);
    }
    public void clear () {
        values.clear();
    }

    public void putChunk (int index, String value) {
        values.put(index, value);
    }

    public  String getFileName () {
        return key;
    }

    public  int getChunkCount () {
        return version;
    }
}
