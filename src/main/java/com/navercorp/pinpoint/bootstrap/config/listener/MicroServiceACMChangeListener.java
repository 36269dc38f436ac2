package com.navercorp.pinpoint.bootstrap.config.listener;

import java.util.Map;
import java.util.Properties;

public interface MicroServiceACMChangeListener {
    /**
     * Action when diamond get changes
     * @param properties properties get from diamond
     * @param context diamond configs
     */
    void action(Properties properties, Map<String, Object> context);

    /**
     * Alternative callback that receives the raw configuration content.
     */
    void action(String content);
}
