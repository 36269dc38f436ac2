package com.navercorp.pinpoint.bootstrap.arms;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map in insertion order holding at most capacity entries; adding one more evicts the oldest.
 * Not synchronized.
 */
public class FIFOMap<K, V> extends LinkedHashMap<K, V> {

    private final int capacity;

    public FIFOMap(int capacity) {
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked after each put. Re-putting a key keeps its old place, and a capacity of 0 evicts
        // every entry at once.
        return size() > capacity;
    }
}
