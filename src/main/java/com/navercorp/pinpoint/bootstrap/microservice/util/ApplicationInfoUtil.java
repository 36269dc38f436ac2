/*
 * Holds three process-wide atomic counters, starting at zero, which other code can update from
 * several threads without locking.
 */
package com.navercorp.pinpoint.bootstrap.microservice.util;

import java.util.concurrent.atomic.AtomicInteger;

public class ApplicationInfoUtil {

    public static AtomicInteger CURRENT_ANAL_DUBBO_METHOD_COUNT = new AtomicInteger(0);
    public static AtomicInteger CURRENT_ANAL_DUBBO_METHOD_METADATA_SIZE = new AtomicInteger(0);
    public static AtomicInteger CURRENT_ANAL_DUBBO_TYPES_METADATA_SIZE = new AtomicInteger(0);

}
