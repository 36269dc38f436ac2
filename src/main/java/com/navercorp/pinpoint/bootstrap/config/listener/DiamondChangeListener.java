package com.navercorp.pinpoint.bootstrap.config.listener;

import java.util.Map;
import java.util.Properties;

/**
 * Callback invoked with properties received from the remote configuration.
 */
public interface DiamondChangeListener {
    /**
     * Shared key name available to implementations.
     */
    String KEY_SAMPLER = "key_sampler";
    /**
     * Action when get properties from diamond
     * @param properties properties get from diamond
     * @param context diamond configs
     */
    void action(Properties properties, Map<String, Object> context);
}
