/*
 * Forwards "profiler.rasp.enable" to RaspConfig, where only the first call takes effect.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.bootstrap.config.RaspConfig;

import java.util.Map;
import java.util.Properties;

public class RaspListener implements DiamondChangeListener{

    @Override
    public void action(Properties properties, Map<String, Object> context) {
        RaspConfig.setRaspStatus(properties.getProperty("profiler.rasp.enable"));
    }
}
