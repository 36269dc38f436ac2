package com.navercorp.pinpoint.bootstrap.config;

/**
 * Defines a contract for a listener that would need to be notified of/by configurations changes.
 */
public interface IConfigChangeListener {

	/**
	 * This callback shall be called when a configuration change occurred successfully.
	 * 
	 * @param config
	 *            the configuration which had just changed.
	 */
	void onConfigChange(IConfig config);

}
