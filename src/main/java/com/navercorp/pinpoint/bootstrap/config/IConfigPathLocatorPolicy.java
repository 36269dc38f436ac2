package com.navercorp.pinpoint.bootstrap.config;

import java.io.File;

/**
 * Implementing classes will provide the policy for obtaining the path of the configuration file name as well as the
 * file name of the configuration.
 *
 *
 */

public interface IConfigPathLocatorPolicy {

	/**
	 * Returns the configPath from attribute if it the case else traverse the profiler jar path and replace it with a
	 * common configuration file name.
	 *
	 * @return the configuration file name including the path.
	 */
	String getConfigPath();

	/**
	 * Computes the configuration file name
	 *
	 * @return the configuration file name
	 */
	String getFileName();

	/**
     * Parent of the configPath
     * 
     * @return
     */
    String getConfigRoot();

	/**
	 * TODO ?? we need to clarify why this depends on the agent path ! Will
	 * return the file path of where to register under when using the watching
	 * mechanism of changes.
	 *
	 * @return the file path to register under when using the watching mechanism
	 *         of changes
	 */
	File chooseWhereToListen();

	/**
	 * TODO ?? we need to clarify why this depends on the agent path ! Will
	 * return the file path of where to register under when using the watching
	 * mechanism of changes.
	 *
	 * @return the file path to register under when using the watching mechanism
	 *         of changes
	 */
	File chooseWhereToListen(File agentHomePath);

}
