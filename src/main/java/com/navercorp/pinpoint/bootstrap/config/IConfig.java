package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * API for access to the properties defined for the profiler.
 *
 *
 */
public interface IConfig {
	/**
	 * Configuration file check period in milliseconds, so 30000 is 30 seconds.
	 */
	int CONFIG_FILE_WATCHER_INTERVAL = 30000;
	
	int getSamplingInterval();
	
	boolean isSamplingEnable();

	int getSamplingRate();
	/**
	 * Retrieves a string property.
	 * 
	 * 
	 * @param propertyName
	 *            the property name
	 * @param defaultValue
	 *            the default value
	 * @return the property value, default value if non exists.
	 */
	String readString(String propertyName, String defaultValue);

	/**
	 * Sub read Retrieves a string property.
	 * 
	 * 
	 * @param propertyName
	 *            the property name
	 * @param defaultValue
	 *            the default value
	 * @return the property value, default value if non exists.
	 */
	String readString(String propertyName, String fallbackPropertyName, String defaultValue);

	/**
	 * <p>
	 * Retrieves an integer property.
	 * </p>
	 * 
	 * 
	 * @param propertyName
	 *            the property name.
	 * @param defaultValue
	 *            the default value.
	 * @return the property value, default value if non exists.
	 */
	int readInt(String propertyName, int defaultValue);


	/**
	 * Reads an int from propertyName, or from fallbackPropertyName when the first is unset.
	 */
	int readInt(String propertyName, String fallbackPropertyName, int defaultValue);

	/**
	 * <p>
	 * Retrieves a double property.
	 * </p>
	 * 
	 * 
	 * @param propertyName
	 *            the property name.
	 * @param defaultValue
	 *            the default value.
	 * @return the property value, default value if non exists.
	 */
	double readDouble(String propertyName, double defaultValue);

	/**
	 * Writes an int property.
	 * 
	 * 
	 * @param propertyName
	 *            the property name.
	 * @param propertyValue
	 *            the value to write.
	 */
	void writeInt(String propertyName, int propertyValue);

	long readLong(String propertyName, long defaultValue);

	/**
	 * Reads a long from propertyName, or from fallbackPropertyName when the first is unset.
	 */
	long readLong(String propertyName, String fallbackPropertyName, long defaultValue);

	/**
	 * Retrieves a boolean property.
	 * 
	 * 
	 * @param propertyName
	 *            the property name.
	 * @param defaultValue
	 *            the default value.
	 * @return the property value, default value if non exists.
	 */
	boolean readBoolean(String propertyName, boolean defaultValue);

	/**
	 * Reads a boolean from propertyName, or from fallbackPropertyName when the first is unset.
	 */
	boolean readBoolean(String propertyName, String fallbackPropertyName, boolean defaultValue);

	/**
	 * Retrieves the dump type property : {@link DumpType}.
	 * 
	 * 
	 * @param propertyName
	 *            the property name.
	 * @param defaultValue
	 *            the default value.
	 * @return the property value, defaultValue if none exists.
	 */
	DumpType readDumpType(String propertyName, DumpType defaultValue);

	/**
	 * Retrieves a list of string represented by a comma separated string.
	 * 
	 * 
	 * @param propertyName
	 *            the property name.
	 * @return the list of string if non null otherwise an empty list.
	 */
	List<String> readList(String propertyName);

	/**
	 * Get a list of integers
	 *
	 * @param key the property with ints.
	 * @return the list
	 */
	List<Integer> readIntegerList(String key);

	/**
	 * Will search for any property that starts with <tt>pattern</tt>
	 * 
	 * 
	 * @param pattern
	 *            the pattern to use in order to reduce the properties to return :
	 *            depict patten {pattern}.{type//a;b;c]..etc } and or not !{}
	 * @return a map of properties that matched the pattenr.
	 */
	Map<String, String> readPattern(String pattern);

	/**
	 * Reload the given properties.
	 * 
	 * 
	 * @param properties
	 *            the properties to reload.
	 */
	void reload(Properties properties);

	/**
	 * Will return the value of the flag which
	 * says if another thread had detected changes and reloaded the
	 * configuration already. <b>NOTE</b> : It is strictly only one thread
	 * anywhere anytime which is allowed to know first that there are
	 * configuration changes. Upon callings this method, the caller actually
	 * declares being the change detector!
	 * 
	 * 
	 * @return <code>false</code> - if the caller has the privilege to be the one
	 *         who detect changes and reload the configuration. <br/>
	 *         <code>true</code> - if another thread already have detected the
	 *         changes and reloaded the configuration.
	 */
	boolean getAlreadyDetectingChanges();

	/**
	 * Helper class that encapsulates the context, strategy and hook needed for notifying
	 * all those whom registered for intent to be notified when a configuration change
	 * occurs.
	 */
	final class ChangesHandler implements IChangeHandler {

        /**
         * One logger is shared by every ChangesHandler instance, since the field is static.
         */
        private static final PLogger logger = PLoggerFactory.getLogger(ChangesHandler.class.getName());

		/**
		 * Registration and notification may happen on different threads, so a concurrent
		 * collection is used; iterating it never throws ConcurrentModificationException.
		 */
		private Collection<IConfigChangeListener> changeListeners;

		public ChangesHandler() {
			super();
			// Listeners are kept in registration order and duplicates are not rejected, so a
			// listener registered twice is notified twice.
			this.changeListeners = new ConcurrentLinkedDeque<IConfigChangeListener>();
		}

		/**
		 * Each call to this method will add the received
		 * {@link IConfigChangeListener} to the change listeners list.
		 *
		 * @param listener
		 *            the listener to be notified about changes to
		 *            configurations.
		 */
		@Override
		public final void register4Change(IConfigChangeListener listener) {
			// A null listener is not checked for here, so it is only rejected if the collection
			// itself refuses nulls.
			this.changeListeners.add(listener);
		}

		/**
		 * For all registered listeners at the time of calling this method a notification will be sent
		 * with the given new/changed configuration.
		 *
		 * @param config
		 *            the new configuration.
		 */
		@Override
		public final void notifyChangeListeners(IConfig config) {
			// Iteration sees a weakly consistent view, so a listener added during notification may
			// or may not be called in this round.
			for (IConfigChangeListener listener : this.changeListeners) {
				// A listener that throws must not stop the others from being notified, so every
				// Throwable is caught and logged for each listener.
				try {
                    logger.info("notifying configuration listener: " + listener);
					listener.onConfigChange(config);
				} catch (Throwable t) {
                    logger.warn("Failure had occured while notifying listener of a config change", t);
				}
			}
		}
	}

}
