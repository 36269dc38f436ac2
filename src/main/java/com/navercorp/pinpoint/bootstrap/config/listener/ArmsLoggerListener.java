/*
 * Applies the remote agent log level on each settings push.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.common.arms.logging.PLogger;

import java.util.Map;
import java.util.Properties;

public class ArmsLoggerListener implements DiamondChangeListener {
	@Override
	public void action(Properties properties, Map<String, Object> context) {
		// An absent key gives null, which setLoggerLevel ignores.
		PLogger.setLoggerLevel(properties.getProperty("profiler.agent.logger.level"));
	}
}
