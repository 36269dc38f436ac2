package com.navercorp.pinpoint.bootstrap.plugin.jdbc.bindvalue;

import java.util.Map;
import java.util.TreeMap;

/**
 * Renders the bind values of a statement as text for the SQL record.
 */
public final class BindValueUtils {

    private BindValueUtils() {
    }

    /**
     * Joins the values in parameter-index order with ", "; text longer than limit is cut to limit
     * characters and marked with "...".
     */
    public static String bindValueToString(Map<Integer, String> bindValueMap, int limit) {
        StringBuilder sb = new StringBuilder(32);
        // The TreeMap copy sorts by parameter index, e.g. {2=b, 1=a} renders "a, b". A null value
        // is appended as "null".
        for (String value : new TreeMap<Integer, String>(bindValueMap).values()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(value);
            // The cut may fall inside a value or a separator, e.g. limit 5 on "abc, defg" gives
            // "abc, ...".
            if (sb.length() > limit) {
                sb.setLength(limit);
                sb.append("...");
                break;
            }
        }
        return sb.toString();
    }
}
