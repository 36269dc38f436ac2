/*
 * Sets the global stack-compression flag from remote settings. An absent key means enabled.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.common.arms.util.logger.ArmsApmConstants;

import java.util.Map;
import java.util.Properties;

public class StackCompressListener implements DiamondChangeListener {
	@Override
	public void action(Properties properties, Map<String, Object> context) {
		try {
			ArmsApmConstants.enableStackCompress = Boolean.parseBoolean(properties.getProperty("profiler.compress.enable", "true"));
		} catch (Throwable e) {
		}
	}
}
