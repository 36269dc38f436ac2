/*
 * No helper throws on a null string. Checks treat null as empty or blank, equals matches null only
 * to null, and the transforms return null for null. join is the exception: it needs a non-null
 * array.
 */
package com.navercorp.pinpoint.common.util;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * trim drops characters up to U+0020 at both ends, so "  " counts as blank but not as empty.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * The indices are still checked by String.substring, so out-of-range values throw even though
     * a null string is tolerated.
     */
    public static String substring(String str, int start, int end) {
        return str == null ? null : str.substring(start, end);
    }

    /**
     * Uses the default locale, so the result can differ between locales.
     */
    public static String upperCase(String str) {
        return str == null ? null : str.toUpperCase();
    }

    public static String lowerCase(String str) {
        return str == null ? null : str.toLowerCase();
    }

    /**
     * The separator goes only between items, so {"a","b"} gives "a,b". A null element appends
     * "null", and an empty array gives "".
     */
    public static String join(char separator, String[] items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }

    /**
     * Splits on the separator regular expression, keeping empty tokens, so ",d,-1" gives "", "d", "-1".
     */
    public static String[] split(String str, String separator) {
        return str == null ? null : str.split(separator, -1);
    }
}
