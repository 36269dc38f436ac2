/*
 * Holds the set of HTTP status codes parsed from a comma-separated string. contains checks a
 * status against that set.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.HashSet;
import java.util.Set;

public class HttpStatusErrorConfig {
    private static PLogger logger = PLoggerFactory.getLogger(HttpStatusErrorConfig.class);

    private static Set<Integer> codes = new HashSet<Integer>();

    /**
     * A null or empty string keeps the current set. Otherwise a new set is built and swapped in
     * whole, so readers see either the old set or the new one. "500,502,abc" gives {500,502}; "
     * 404" fails to parse because tokens are not trimmed.
     */
    public static void replace(String codes) {
        if (codes == null || codes.isEmpty()) { return; }
        Set<Integer> codeSet = new HashSet<Integer>();
        for (String code : codes.split(",")) {
            try {
                codeSet.add(Integer.parseInt(code));
            } catch (Exception e) {
                logger.warn("error code parse failed, {}, ignore", code);
            }
        }
        HttpStatusErrorConfig.codes = codeSet;
    }

    public static boolean contains(int status) {
        return codes.contains(status);
    }
}
