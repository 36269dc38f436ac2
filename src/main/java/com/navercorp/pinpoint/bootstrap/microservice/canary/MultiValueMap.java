/*
 * Map holding a list of values per key, plus single-value read, add, replace and flatten
 * operations.
 */
package com.navercorp.pinpoint.bootstrap.microservice.canary;

import java.util.List;
import java.util.Map;

public interface MultiValueMap<K, V> extends Map<K, List<V>> {

	V getFirst(K key);

	void add(K key, V value);

	void set(K key, V value);

	void setAll(Map<K, V> values);

	Map<K, V> toSingleValueMap();

}
