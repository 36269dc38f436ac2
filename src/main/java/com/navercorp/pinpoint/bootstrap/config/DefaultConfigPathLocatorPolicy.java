/*
 * Locates the config file under a fixed root, a project id and an application name taken from the
 * environment. It reports that file as the one to watch only once it exists on disk.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.io.File;

/**
 * The DefaultConfigPathLocatorPolicy.
 *
 */
public class DefaultConfigPathLocatorPolicy implements IConfigPathLocatorPolicy {

	private static final PLogger LOGGER = PLoggerFactory.getLogger(DefaultConfigPathLocatorPolicy.class.getName());
	
	private static final String DEFAULT_ROOT_PATH = "/paas-apm/collectors/pinpoint";
	public static final String PROJECTID = System.getenv("PAAS_PROJECT_ID");
    /**
     * Read once at class load; the monitoring group wins over APP_NAME when it is set. An unset
     * variable becomes the text null in the path.
     */
    public static final String APPNAME = System.getenv("PAAS_MONITORING_GROUP") != null ? System.getenv("PAAS_MONITORING_GROUP") : System.getenv("APP_NAME");

    @Override
    public String getConfigPath() {
        // With PROJECTID p1 and APPNAME shop on a system using '/', this gives
        // /paas-apm/collectors/pinpoint/p1/shop/pinpoint.config.
        return DEFAULT_ROOT_PATH + File.separator + this.PROJECTID + File.separator + this.APPNAME + File.separator + this.getFileName();
    }

	@Override
	public String getFileName() {
		return "pinpoint.config";
	}

	@Override
	public String getConfigRoot() {
		return DEFAULT_ROOT_PATH;
	}

    @Override
    public File chooseWhereToListen() {
    	LOGGER.debug("######################################### ConfigFilePolicyLoader - chooseWhereToListen () - getConfigPath() == "
				+ getConfigPath(), new Object[] {});
    	File configFile = new File(getConfigPath());
    	return this.chooseWhereToListen(configFile);
    }	
    
	@Override
	public File chooseWhereToListen(File listenLocation) {
    	// Returning null for a missing file makes the watcher keep its default file and ask again
    	// on its next poll.
    	if ( listenLocation.exists() ) {
			LOGGER.debug("######################################### ConfigFilePolicyLoader - chooseWhereToListen - Listen to ==  "
					+ listenLocation.getPath(), new Object[] {});
    		return listenLocation; 
    	}
        return null;
    } 
}
