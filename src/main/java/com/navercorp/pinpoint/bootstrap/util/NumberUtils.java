/*
 * Parses int, long, short and double text and returns the given default for null or unparsable
 * input instead of throwing.
 */
package com.navercorp.pinpoint.bootstrap.util;

/**
 * Number parsing that falls back to a default on null or unparsable text.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static int parseInteger(String str, int defaultValue) {
        try {
            // parseInt does not trim, so parseInteger("12a", 5) and parseInteger(" 7", 0) both
            // return the default.
            return str == null ? defaultValue : Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String str, long defaultValue) {
        try {
            return str == null ? defaultValue : Long.parseLong(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static short parseShort(String str, short defaultValue) {
        try {
            // A value outside the short range, such as "40000", fails parsing and yields the
            // default.
            return str == null ? defaultValue : Short.parseShort(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String str, double defaultValue) {
        try {
            // parseDouble trims whitespace and accepts forms like "1e3" or "NaN", so parseDouble("
            // 1e3 ", 0) is 1000.0.
            return str == null ? defaultValue : Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
