/*
 * Tracks remote addresses with the time each was last added, in a concurrent map shared by all
 * threads. needWaitForRemoteAddressEmpty removes entries older than the configured expire time and
 * reports whether any remain. ShutDownContext's cleaner thread also calls it on a fixed schedule.
 */
package com.navercorp.pinpoint.bootstrap.microservice.shutdown;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceConfig;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShutdownRemoteAddressCollector {
    private static final PLogger LOGGER = PLoggerFactory.getLogger(ShutdownRemoteAddressCollector.class);

    private static Map<String, Long> remoteAddressMap = new ConcurrentHashMap<String, Long>();

    public static void addRemoteAddress(String address) {
        // When the map is full, the new address is dropped with a warning. An address already
        // present is then not refreshed either, so its timestamp can still expire.
        if (remoteAddressMap.size() >= MicroServiceConfig.getRemoteAddressSize()) {
            LOGGER.warn("add address to remoteAddressMap fail, size:{}", remoteAddressMap.size());
            return;
        } else {
            remoteAddressMap.put(address, System.currentTimeMillis());
        }
    }

    public static void removeRemoteAddress(String address) {
        remoteAddressMap.remove(address);
    }

    public static boolean needWaitForRemoteAddressEmpty() {
        Long now  = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : remoteAddressMap.entrySet()) {
            long value = entry.getValue();// 最后一次调用的时间戳
            // Entries whose age exceeds the expire time are removed. Removing while iterating is
            // allowed because ConcurrentHashMap iterators are weakly consistent.
            if (expired(now, value)) {
                remoteAddressMap.remove(entry.getKey());
            }
        }
        // True while any unexpired address remains, including one added during the scan.
        return remoteAddressMap.size() > 0;
    }

    private static boolean expired(long now, long value) {
        // Age equal to the limit still counts as live. With a limit of 5000, now=10000 and
        // last=5000 is kept, while last=4999 (age 5001) expires.
        if (now - value <= MicroServiceConfig.getRemoteAddressExpireTime()) {
            return false;
        } else {//超过过期时间，该地址可以移出了
            return true;
        }
    }

}
