package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.common.arms.logging.PLogger;

import java.util.Map;
import java.util.Properties;

public class ArmsLoggerListener implements DiamondChangeListener {
	@Override
	public void action(Properties properties, Map<String, Object> context) {
		// Passes null on to reloadLogLevel when the key is absent.
		PLogger.setLoggerLevel(properties.getProperty("profiler.agent.logger.level"));
	}
}
