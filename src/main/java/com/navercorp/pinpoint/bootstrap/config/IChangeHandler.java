package com.navercorp.pinpoint.bootstrap.config;

/**
 * Defines a configuration change notification handler policy that can be registered against to as well to be notified
 * when a configuration change occurs which is interesting.
 *
 */
public interface IChangeHandler {

    /**
     * Register the given listener for a configuration change event.
     *
     * @param listener
     */
    void register4Change(IConfigChangeListener listener);

    /**
     * Notify all interested listeners which had registered via
     *
     * {@link #register4Change(com.navercorp.pinpoint.bootstrap.config.IConfigChangeListener)}
     *
     * that a configuration change had occurred.
     *
     * @param config
     *            the new configuration :-)
     */
    void notifyChangeListeners(IConfig config);
}
