/*
 * Passes the remote exception whitelist string to AgentWhitelist each time settings arrive.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.bootstrap.config.AgentWhitelist;

import java.util.Map;
import java.util.Properties;

/**
 * Using agent whitelist get value config from acm
 */
public class AgentWhitelistListener implements DiamondChangeListener {

    @Override
    public void action(Properties properties, Map<String, Object> context) {
        AgentWhitelist.setWhitelist(properties.getProperty("profiler.exception.whitelist"));
    }
}
