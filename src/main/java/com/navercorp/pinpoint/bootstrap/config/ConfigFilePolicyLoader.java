package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.lang.reflect.Constructor;

/**
 * The ConfigFilePolicyLoader.
 *
 */
public class ConfigFilePolicyLoader {

	private static final PLogger LOGGER = PLoggerFactory.getLogger(ConfigFilePolicyLoader.class.getName());
    /**
     * Static, so every instance overwrites the single policy that the static accessors return.
     */
    private static IConfigPathLocatorPolicy configLocation;

    /**
     * Building an instance is what loads the policy; the static getters return null until one has
     * been built.
     */
    public ConfigFilePolicyLoader() {
        super();
        // load the configuration class
        configLocation = loadConfigPathClass();
    }

    /**
     * Get configuration class.
     */
    public static IConfigPathLocatorPolicy getConfigLocationPolicy() {
    	return configLocation;
    }

    /**
     * Check if configuration class exists.
     */    
    public static boolean isConfClassExist() {
    	return configLocation != null;
    }
    
    /**
     * Return the path to the default configuration file.
     * 
     * This call should only be called after isConfClassExist().
     * 
     * @return The paas path to the default configuration file.
     */
	public static String getDefaultConfigPath() {
		// Throws NullPointerException when no policy was loaded, so check isConfClassExist()
		// first.
		return configLocation.getConfigPath();
	}
	
    /**
     * Return the file name of the default configuration file.
     * 
     * This call should only be called after isConfClassExist().
     * 
     * @return The name of the default configuration file.
     */
	public static String getDefaultConfigName() {
		return configLocation.getFileName();
	}
	
    private IConfigPathLocatorPolicy loadConfigPathClass() {
    	IConfigPathLocatorPolicy defPath = null;
    	// The class name comes from the "config.class.file" system property; when it is unset,
    	// Class.forName throws and the catch below leaves the result null.
    	String configPathClassName = System.getProperty("config.class.file");    

		try {
			Class<?> originalClass = Class.forName(configPathClassName);
			// The class needs a public no-argument constructor; a class that does not implement
			// the policy interface fails here with a ClassCastException.
			Constructor<IConfigPathLocatorPolicy> constructor = (Constructor<IConfigPathLocatorPolicy>) originalClass
					.getConstructor();
			defPath = constructor.newInstance();
	        if (LOGGER.isDebugEnabled()) {
	    		LOGGER.debug("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ConfigFilePolicyLoader - loadConfigPathClass - defPath = "
	    				+ defPath.getClass().getName(), new Object[] {});
	        }
		} catch (Exception e) { 
			 LOGGER.warn("Failed to loadAndListenToConfigChanges stemming policy class", new Object[] {});
		}
		return defPath;
    }
}
