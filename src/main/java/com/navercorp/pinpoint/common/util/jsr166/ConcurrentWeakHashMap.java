package com.navercorp.pinpoint.common.util.jsr166;

import com.google.common.collect.ForwardingConcurrentMap;
import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;

/**
 * A concurrent map with weak keys (compared by identity), so entries go when their key is collected.
 */
public class ConcurrentWeakHashMap<K, V> extends ForwardingConcurrentMap<K, V> {

    /**
     * Guava weak keys compare by ==, not equals, and a collected key's entry is removed some time
     * later, not at once.
     */
    private final ConcurrentMap<K, V> delegate = new MapMaker().weakKeys().makeMap();

    @Override
    protected ConcurrentMap<K, V> delegate() {
        return delegate;
    }
}
