/*
 * Filter whose behaviour is swapped on each settings push. filter forwards to the current
 * delegate, and action replaces it.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.bootstrap.config.ExcludePathFilter;
import com.navercorp.pinpoint.bootstrap.config.Filter;
import com.navercorp.pinpoint.bootstrap.config.SkipFilter;

import java.util.Map;
import java.util.Properties;

/**
 * set a delegate for filter
 */
public class FilterAdapter implements Filter<String>, DiamondChangeListener {
    /**
     * Volatile so threads that call filter see a replaced delegate.
     */
    volatile Filter<String> delegate;

    public FilterAdapter(Filter<String> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean filter(String s) {
        return delegate.filter(s);
    }

    @Override
    public void action(Properties properties, Map<String, Object> context) {

        // A missing key defaults to "", which selects SkipFilter and drops any earlier exclusion
        // list.
        String tomcatExcludeURL = properties.getProperty("profiler.defined.excludeurl", "");
        if (!tomcatExcludeURL.isEmpty()) {
            delegate = new ExcludePathFilter(tomcatExcludeURL);
        } else {
            delegate = new SkipFilter<String>();
        }
    }
}
