/*
 * Copies collector addresses from remote settings into the static fields of NetworkEndpointConfig.
 * A key that is absent or empty leaves the stored address unchanged.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.bootstrap.config.NetworkEndpointConfig;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.Map;
import java.util.Properties;

/**
 * Listen on Network Endpoint conf
 */
public class NetworkEndpointListener implements DiamondChangeListener, RemoteOnlyConfig {

    private PLogger logger = PLoggerFactory.getLogger(getClass());

    @Override
    public void action(Properties properties, Map<String, Object> context) {
        String collectorIp = properties.getProperty("profiler.collector.ip", null);
        String spanIp = properties.getProperty("profiler.collector.span.ip", null);
        String statIp = properties.getProperty("profiler.collector.stat.ip", null);
        String tcpIp = properties.getProperty("profiler.collector.tcp.ip", null);
        String msIp = properties.getProperty("profiler.collector.ms.ip", null);

        logger.warn("[Network] rcv conf: collectorIp {}, spanIp {}, statIp {}, tcpIp {}", collectorIp, spanIp, statIp, tcpIp);

        // The emptiness check runs before trimming, so a value of only spaces is stored as an
        // empty string.
        if (collectorIp != null && !collectorIp.isEmpty()) {
            NetworkEndpointConfig.collectorIp = collectorIp.trim();
        }

        if (spanIp != null && !spanIp.isEmpty()) {
            NetworkEndpointConfig.spanIp = spanIp.trim();
        }

        if (tcpIp != null && !tcpIp.isEmpty()) {
            NetworkEndpointConfig.tcpIp = tcpIp.trim();
        }

        if (statIp != null && !statIp.isEmpty()) {
            NetworkEndpointConfig.statIp = statIp.trim();
        }

        // msIp is updated under the same rule as the others, though the log line above leaves it
        // out.
        if (msIp != null && !msIp.isEmpty()) {
            NetworkEndpointConfig.msIp = msIp.trim();
        }
    }
}
