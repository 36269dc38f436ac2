/*
 * Shares one static concurrent map from any object key to a map of integer positions to string
 * bind values.
 */
package com.navercorp.pinpoint.bootstrap.plugin.jdbc;

import com.navercorp.pinpoint.common.util.jsr166.ConcurrentWeakHashMap;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class BindValues {
    public static ConcurrentMap<Object, Map<Integer, String>> values = new ConcurrentWeakHashMap<Object, Map<Integer, String>>();

}
