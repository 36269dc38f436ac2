/*
 * Replaces the skipped HTTP status codes from "profiler.error.skip" on each push.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.bootstrap.config.HttpStatusErrorConfig;

import java.util.Map;
import java.util.Properties;

/**
 * diamond listener for http status code
 */
public class HttpStatusErrorListener implements DiamondChangeListener {
    @Override
    public void action(Properties properties, Map<String, Object> context) {
        HttpStatusErrorConfig.replace(properties.getProperty("profiler.error.skip"));
    }
}
