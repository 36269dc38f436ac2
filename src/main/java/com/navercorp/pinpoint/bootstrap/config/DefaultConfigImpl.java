/*
 * Reads typed values from a Properties object with defaults, fallback keys and debug logging, and
 * keeps a config in step with its file on disk. Subclasses supply readPropertyValues, which reload
 * calls after swapping in new properties so that their cached fields follow the file.
 * loadAndListenToConfigChanges loads the file, reloads the config and hands it to detectChanges.
 * detectChanges starts a daemon thread that polls the file's modification time, at most one per
 * config as getAlreadyDetectingChanges guards. On a change that thread reloads the config,
 * refreshes the memory warning settings and notifies the change handler, with calmDown and
 * stopDetectingInCalmMode deciding whether a change is applied or held back.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.bootstrap.util.NumberUtils;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.common.util.PropertyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public abstract class DefaultConfigImpl implements IConfig {
    private static final PLogger LOGGER = PLoggerFactory.getLogger(DefaultConfigImpl.class.getName());
    /**
     * Shared by every instance and every watcher thread; while true, a detected file change is
     * held back or applied depending on the stopDetectingInCalmMode flag the watcher was started
     * with.
     */
    protected static boolean calmDown = false;
	
	/**
	 * Set by the one-argument constructor or by reload; every read method dereferences it, so
	 * after the no-argument constructor reload must run before any read or the read throws
	 * NullPointerException.
	 */
	protected Properties properties;
	
	public DefaultConfigImpl() {
		super();
	}

	
	public DefaultConfigImpl(Properties properties) {
		super();
        this.properties = properties;
	}

	@Override
	public String readString(String propertyName, String defaultValue) {
		// The value is returned untrimmed, and the default applies only when the key is absent, so
		// a key set to an empty string yields the empty string.
		String value = properties.getProperty(propertyName, defaultValue);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(propertyName + "=" + value, new Object[] {});
		}
		return value;
	}

	@Override
	public final String readString(String propertyName, String fallbackPropertyName, String defaultValue) {
		// The primary key wins whenever it is present, even when blank; otherwise the fallback key
		// is used, then defaultValue. The result is trimmed, and is null only when both keys are
		// missing and defaultValue is null.
		String value = properties.getProperty(propertyName);
		if (value == null) {
			value = properties.getProperty(fallbackPropertyName, defaultValue);
		}
		String result = value != null ? value.trim() : value;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(propertyName + "=" + result, new Object[] {});
		}
		return result;
	}
	
	@Override
	public boolean readBoolean(String propertyName, boolean defaultValue) {
		// Boolean.parseBoolean accepts only "true" in any letter case, so a stored "yes" reads as
		// false even when defaultValue is true; the default is used only when the key is missing.
		String value = properties.getProperty(propertyName, Boolean.toString(defaultValue));
		boolean result = Boolean.parseBoolean(value.trim());
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(propertyName + "=" + result, new Object[] {});
		}
		return result;
	}

	@Override
	public boolean readBoolean(String propertyName, String fallbackPropertyName, boolean defaultValue) {
		// Same fallback order as the string variant: primary key, then fallback key, then the
		// default rendered as text.
		String value = properties.getProperty(propertyName);
		if (value == null) {
			value = properties.getProperty(fallbackPropertyName, Boolean.toString(defaultValue));
		}
		boolean result = Boolean.parseBoolean(value.trim());
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(propertyName + "=" + result, new Object[] {});
		}
		return result;
	}
	
	@Override
	public DumpType readDumpType(String propertyName, DumpType defaultDump) {
		String propertyValue = properties.getProperty(propertyName);
		if(propertyValue == null) {
			propertyValue = defaultDump.name();
		}
        // Uppercasing makes the match against DumpType constant names case-insensitive; a name
        // that matches no constant falls back to defaultDump instead of throwing.
        String value = propertyValue.toUpperCase();
        DumpType result;
        try {
            result = DumpType.valueOf(value);
        }catch (IllegalArgumentException e) {
			result = defaultDump;
		}
		LOGGER.debug(propertyName + "=" + result, new Object[] {});
		return result;
	}
        
    /**
     * Collects the values of every key that starts with prefix; the order follows the Properties
     * hash table, so callers must not rely on it. An empty prefix matches every key.
     */
    public List<String> readPrefixList(String prefix) {
        List<String> response = new ArrayList<String>();

        for (Map.Entry<Object, Object> entry : properties.entrySet()) {

            // Properties can hold non-String keys or values put in through the Map interface;
            // those entries are skipped rather than cast.
            if (!(entry.getKey() instanceof String)) {
                continue;
            }

            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            String key = (String) entry.getKey();
            if (key.startsWith(prefix)) {
                response.add((String) entry.getValue());
            }
        }

        return response;
    }
	
	@Override
	public List<String> readList(String propertyName) {
		String value = properties.getProperty(propertyName);
		if (value == null) {
			// A missing key yields the shared immutable empty list.
			return Collections.emptyList();
		}
		// Only the whole value is trimmed, not each item, so " a, b " gives ["a", " b"].
		// Arrays.asList returns a fixed-size list, so callers cannot add or remove items.
		String[] orders = value.trim().split(",");
		return Arrays.asList(orders);
	}
	
	@Override
	public List<Integer> readIntegerList(String propertyName) {
		String value = properties.getProperty(propertyName);
		// An empty value returns early; without this check, splitting it would produce one empty
		// item that fails to parse.
		if (value == null || "".equals(value)) {
			return Collections.emptyList();
		}
		String[] orders = value.trim().split(",");
		List<Integer> result = new ArrayList<Integer>();
		for (String order : orders) {
			// Each item is parsed as it stands; an item that fails is logged and left out, so
			// "1,x,3" gives [1, 3].
			try {
				result.add(Integer.parseInt(order));
			} catch (Exception e) {
				LOGGER.error(propertyName + "can't cast to integer", new Object[] {});
			}
		}
		return result;
	}

	@Override
	public Map<String, String> readPattern(String propertyNamePatternRegex) {
		// The regex must match the whole key because matches() is used, so profiler\..* matches
		// "profiler.a" but the regex profiler alone does not. An invalid regex throws
		// PatternSyntaxException.
		Pattern pattern = Pattern.compile(propertyNamePatternRegex);
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			if (!(entry.getKey() instanceof String)) {
				continue;
			}

			if (!(entry.getValue() instanceof String)) {
				continue;
			}
			String propertyName = (String) entry.getKey();

			if (pattern.matcher(propertyName).matches()) {
				String propertyValue = (String) entry.getValue();
				result.put(propertyName, propertyValue);
			}
		}

		LOGGER.debug(propertyNamePatternRegex + "=" + result, new Object[] {});
		return result;
	}
	
	@Override
	public int readInt(String propertyName, int defaultValue) {
		String value = properties.getProperty(propertyName);
        int result = NumberUtils.parseInteger(value, defaultValue);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(propertyName + "=" + result, new Object[] {});
		}
		return result;
	}
	
	@Override
	public int readInt(String propertyName, String fallbackPropertyName, int defaultValue) {
		String value = properties.getProperty(propertyName);
		if (value == null) {
			value = properties.getProperty(fallbackPropertyName);
		}
		// A key missing under both names gives defaultValue without parsing; otherwise the value
		// is trimmed before NumberUtils parses it.
		int result;
        if (value == null) {
        	result = defaultValue;
        } else {
            result =  NumberUtils.parseInteger(value.trim(), defaultValue);
        }
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(propertyName + "=" + result, new Object[] {});
		}
		return result;
	}
	
	@Override
	public double readDouble(String propertyName, double defaultValue) {
		String value = properties.getProperty(propertyName);
        double result = NumberUtils.parseDouble(value, defaultValue);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info(propertyName + "=" + result, new Object[] {});
		}
		return result;
	}
	
	@Override
	public void writeInt(String propertyName, int value) {
		// Stores the decimal text so later reads see the new value. readPropertyValues is not
		// rerun, so fields a subclass cached during reload keep their old values until the next
		// reload.
		properties.setProperty(propertyName, new Integer(value).toString());
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(propertyName + "=" + value, new Object[] {});
		}
	}
	
	@Override
	public long readLong(String propertyName, long defaultValue) {
		String value = properties.getProperty(propertyName);
        long result = NumberUtils.parseLong(value, defaultValue);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(propertyName + "=" + result, new Object[] {});
		}
		return result;
	}
	
	@Override
	public long readLong(String propertyName, String fallbackPropertyName, long defaultValue) {
		String value = properties.getProperty(propertyName);
		if (value == null) {
			value = properties.getProperty(fallbackPropertyName);
		}
		// Primary key first, then the fallback key; only when both are missing is defaultValue
		// returned directly.
		long result;
        if (value == null) {
        	result = defaultValue;
        } else {
        	result = NumberUtils.parseLong(value, defaultValue);
        }
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(propertyName + "=" + result, new Object[] {});
		}
		return result;
	}
	 
    /**
     * Loads the file into a new Properties object, reloads config from it, then starts the watcher
     * through detectChanges. Read failures are logged and rethrown, and in that case the watcher
     * is not started.
     */
    public static IConfig loadAndListenToConfigChanges(String pinpointConfigFileName, IConfig config,
			String watcherThreadName, IChangeHandler changeHandler, boolean stopDetectingInCalmMode) throws IOException {

        try {
    		if (LOGGER.isDebugEnabled()) {
    			LOGGER.debug("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ DefaultConfigImpl - loadAndListenToConfigChanges - pinpointConfigFileName = "
								+ pinpointConfigFileName, new Object[] {});
    		}

    		Properties properties = PropertyUtils.loadProperty(pinpointConfigFileName);
    		config.reload(properties);
        	detectChanges(pinpointConfigFileName, config, watcherThreadName, changeHandler, stopDetectingInCalmMode);
            return config;
        } catch (FileNotFoundException fe) {
            if (LOGGER.isWarnEnabled()) {
            	LOGGER.warn(pinpointConfigFileName + " file does not exist. Please check your configuration.", 
            			new Object[] {});
            }
    		throw fe;
        }
        catch (IOException e) {
            if (LOGGER.isWarnEnabled()) {
            	LOGGER.warn(pinpointConfigFileName + " file I/O error. Error:" + e.getMessage(), e);
            }
    		throw e;     
        }
    }
    
	@Override
	public void reload(Properties properties) {
		// Rejecting null keeps properties non-null for the read methods.
		if (properties == null) {
			throw new NullPointerException("properties must not be null");
		}

		this.properties = properties;

		// Runs after the swap so the subclass recomputes its fields from the new values.
		readPropertyValues();
	}
	
    private static final IConfig detectChanges(final String configFileName, final IConfig config,
			final String watcherThreadName, final IChangeHandler changeHandler,
			final boolean stopDetectingInCalmMode) {
    	LOGGER.debug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% DefaultConfigImpl - detectChanges - Entering the hole",
				new Object[] {});
		// getAlreadyDetectingChanges() is test-and-set, so only the first call for a config starts
		// a watcher; later calls, such as the re-registration below, return here.
		if (config.getAlreadyDetectingChanges()) {
            // We already started the config detection
            // There is no need to create another Thread.
            return config;
        }

    	// This is the default file to watch; the location policy may switch the watch to another
    	// file once that file exists.
    	final File configFilePath = new File(configFileName);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Starting file watcher on config file dir: " + configFilePath, new Object[] {});
        }

        Thread fileWatcher = new Thread(watcherThreadName) {
            
        	// Per-thread state, changed only inside run when the location policy supplies a file.
        	private File innerconfFile = configFilePath;
        	
            @Override
            public void run() {
                // Baseline modification time. File.lastModified gives 0 for a missing file, so a
                // file that appears later is seen as a change.
                long lastModified = innerconfFile.lastModified();

    			File currFile = null; // the file chosen by the location policy, once found
				for (;;) {
                    try { 
                        long newLastModified = innerconfFile.lastModified();
                        // Ask the location policy (if any) which file to watch
    					if (ConfigFilePolicyLoader.isConfClassExist() && currFile == null) {
                    		// The policy is asked on every poll until it returns a file, because a
                    		// policy such as DefaultConfigPathLocatorPolicy returns null while its
                    		// file is absent; once a file is returned, the watch stays on it.
                    		currFile = ConfigFilePolicyLoader.getConfigLocationPolicy().chooseWhereToListen();
    						if (currFile != null) {
                        		// Now Listen to the new location
                        		innerconfFile = currFile;
                        		// The new file's time is compared against the old file's baseline,
                        		// so the switch itself normally counts as a change. With a
                        		// baseline of 1000 and a new file time of 2000, the new file is
                        		// reloaded on this same pass.
                        		newLastModified = innerconfFile.lastModified();
                                if (LOGGER.isDebugEnabled()) {
    								LOGGER.debug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% DefaultConfigImpl - detectChanges - new Thread - run - !!!!!!!! currFile is a file !!!!!!!!! = "
														+ currFile.getPath(), new Object[] {});
                                }
                    		} 
                    	}
                        
						if (lastModified != newLastModified) {
							// inner config file is changed. Reloading its values
							// Reloads from innerconfFile, which is the policy's file once the
							// watch has moved there, unless calm down mode stops detecting; the
							// change then stays pending and is loaded once calm down mode ends.
							if (!calmDown || !stopDetectingInCalmMode) {
							lastModified = newLastModified;
							Properties properties = PropertyUtils.loadProperty(innerconfFile.getPath());
							config.reload(properties);
                            // Runs after reload so the memory warning settings are read from the
                            // new properties. The first call creates the singleton, whose
                            // constructor already reads them, so that call's onConfigChange finds
                            // no difference and notifies nobody. A config that is not a
                            // ProfilerConfig makes the cast fail, and the Throwable handler below
                            // logs it.
                            DefaultMemoryWarningSystemConfig.instance((ProfilerConfig) config).onConfigChange(config);
							}
							if (!calmDown) {
							// Calling this re-reads the watched file and calls reload() again; the
							// watcher already runs, so no second thread starts.
							loadAndListenToConfigChanges(innerconfFile.getPath(), config, watcherThreadName,
										changeHandler, false); // Re-register the listener
							// Listeners are notified only after both reloads, so they see the
							// final values.
							changeHandler.notifyChangeListeners(config);
							} else {
								// profiler is in calm down mode!
								if (stopDetectingInCalmMode) {
									// Since the baseline was not advanced, this warning repeats on
									// every poll until calm down mode ends.
									LOGGER.warn("The config File Name = " + configFileName
											+ "will not be loaded, in clam down mode!", new Object[] {});
								} else {
									// Here the change was already applied above, so
									// re-registration and notification run as in the normal path.
									loadAndListenToConfigChanges(innerconfFile.getPath(), config,
											watcherThreadName, changeHandler, false);
									changeHandler.notifyChangeListeners(config);
								}
                            }
                        }
						// Thread.sleep takes milliseconds, so the sampling interval is used as
						// milliseconds. It is re-read on each pass, which lets a reload change the
						// poll rate.
						Thread.currentThread().sleep(config.getSamplingInterval());
                    } catch (InterruptedException t) {
                        // An interrupt is the only exit from the polling loop.
                        LOGGER.warn("Pinpoint config file watcher was interrupted, aborting", new Object[] {});
                        return;
                    } catch (Throwable t) {
                        // Any other failure, such as a failed load, is logged and the loop keeps
                        // polling.
                        LOGGER.warn("failure had occured while refreshing pinpoint ocnfiguration, suppressing", t);
                    }
                }
            }
        };
        // Daemon so the watcher never keeps the JVM alive after the application's own threads
        // finish.
        fileWatcher.setDaemon(true);
        fileWatcher.start();
        return config;
    }
    
	/**
	 * Called by reload after properties is replaced; implementations derive their fields from the
	 * new values.
	 */
	protected abstract void readPropertyValues();
}
