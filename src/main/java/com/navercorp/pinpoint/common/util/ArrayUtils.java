/*
 * Null-safe emptiness check for object arrays: a null reference counts as empty.
 */
package com.navercorp.pinpoint.common.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
