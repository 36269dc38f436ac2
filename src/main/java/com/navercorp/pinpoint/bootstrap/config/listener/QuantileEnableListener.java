/*
 * Stores the remote quantile switch in a static flag that other code can read.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Using agent quantile get value config from diamond
 */
public class QuantileEnableListener implements DiamondChangeListener {
    public static AtomicBoolean enabled = new AtomicBoolean(false);

    @Override
    public void action(Properties properties, Map<String, Object> context) {
        // Each push overwrites the flag, and an absent key resets it to false.
        enabled.set(Boolean.valueOf(properties.getProperty("profiler.quantile.enable", "false")));
    }
}
