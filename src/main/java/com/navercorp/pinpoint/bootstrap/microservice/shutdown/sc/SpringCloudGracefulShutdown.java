/*
 * Tracks remote addresses that recently called this process and, on shutdown, sends each one an
 * HTTP request asking it to take this server offline. addRemoteIp records an address with its
 * arrival time in milliseconds, and gracefulShutdown later walks those records. isOffline checks a
 * separate map of addresses marked offline. Both maps are static and shared across threads. Each
 * public entry point except goAway does nothing when Spring Cloud offline support is disabled in
 * MicroServiceConfig: isOffline returns false and gracefulShutdown returns "enable false".
 */
package com.navercorp.pinpoint.bootstrap.microservice.shutdown.sc;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceConfig;
import com.navercorp.pinpoint.bootstrap.microservice.util.HttpGet;
import com.navercorp.pinpoint.bootstrap.plugin.micro.service.MicroServiceUtil;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * sc 优雅停机
 *
 */
public class SpringCloudGracefulShutdown {

    private final static PLogger LOGGER = PLoggerFactory.getLogger(SpringCloudGracefulShutdown.class);

    /**
     * 当前使用本机的ip/port
     */
    private static ConcurrentHashMap<String, Long> remoteIpMap = new ConcurrentHashMap<String, Long>();

    /**
     * 当前已经下线过的地址的ip/port，防止重复下
     */
    public static ConcurrentHashMap<String, Long> offlineServerIp = new ConcurrentHashMap<String, Long>();

    /**
     * Returns true only when ip is a key whose timestamp is within getRemoteAddressExpireTime. The
     * scan deletes each expired or null-valued entry it reaches, and the map's weakly consistent
     * enumeration allows this. A match returns at once, so entries after it are not purged on that
     * call.
     */
    public static boolean isOffline(String ip) {
        if (!MicroServiceConfig.isSpringCloudOfflineEnable()) {
            return false;
        }
        Enumeration<String> keys = offlineServerIp.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Long time = offlineServerIp.get(key);
            if (time == null || System.currentTimeMillis() - time > MicroServiceConfig.getRemoteAddressExpireTime()) {
                offlineServerIp.remove(key);
            } else {
                if (key.equals(ip)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void addRemoteIp(String remoteIp) {
        LOGGER.debug("GracefulShutdown add address to remoteAddressMap, remoteIp={}", remoteIp);
        if (!MicroServiceConfig.isSpringCloudOfflineEnable()) {
            return;
        }
        // When the map is full, the call purges expired entries but does not store remoteIp, so
        // the address is recorded only by a later call once room exists. Below the limit, put on a
        // known address just refreshes its timestamp.
        if (remoteIpMap.size() >= MicroServiceConfig.getRemoteAddressSize()) {
            LOGGER.warn("GracefulShutdown add address to remoteAddressMap fail, size:{}", remoteIpMap.size());
            cleanExpiredRemoteIp();
            return;
        }
        remoteIpMap.put(remoteIp, System.currentTimeMillis());
    }

    /**
     * 执行优雅停机
     */
    public static String gracefulShutdown() {
        if (!MicroServiceConfig.isSpringCloudOfflineEnable()) {
            return "enable false";
        }
        LOGGER.warn("GracefulShutdown start sc offline...");
        String res = "";
        try {
            Enumeration<String> keys = remoteIpMap.keys();
            while (keys.hasMoreElements()) {
                String url = keys.nextElement();
                Long time = remoteIpMap.get(url);
                // Entries older than a fixed 5 * 60 * 1000 = 300000 ms are dropped and skipped, so
                // no request goes to them.
                if (time == null || System.currentTimeMillis() - time > 5 * 60 * 1000) {
                    remoteIpMap.remove(url);
                    continue;
                }
                res +=
                        goAway("http://" + url + ":55199/" + MicroServiceConfig.MICRO_SERVICE_QOS_COMMAND_HEALTH + "?action=offline&serverIp="
                                + MicroServiceUtil.getSpringCloudServerIp());
                LOGGER.warn("goaway url:" + url + ":55199/" + MicroServiceConfig.MICRO_SERVICE_QOS_COMMAND_HEALTH + "?action=offline&serverIp=" + MicroServiceUtil
                        .getSpringCloudServerIp());
            }
        } catch (Exception e) {
            // An exception stops the remaining addresses from being contacted, and res still holds
            // the responses gathered so far.
            LOGGER.warn("e", e);
        }
        return res;
    }

    public static String goAway(String url) {
        return HttpGet.httpGet(url, 500, 500);
    }


    /**
     * Returns true only when strictly more than the expire time has passed. With an expire time of
     * 60000, now - value = 60000 counts as fresh and 60001 as expired.
     */
    private static boolean expired(long now, long value) {
        if (now - value <= MicroServiceConfig.getRemoteAddressExpireTime()) {
            return false;
        }
        return true;
    }

    private static void cleanExpiredRemoteIp() {
        Long now = System.currentTimeMillis();
        Enumeration<String> keys = remoteIpMap.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Long value = remoteIpMap.get(key);
            if (value != null && expired(now, value)) {
                remoteIpMap.remove(key);
            }
        }
    }

}
