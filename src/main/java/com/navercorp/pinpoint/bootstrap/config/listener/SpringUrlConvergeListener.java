/*
 * Singleton that decides whether a URI path may be converged. It holds two switches and a list of
 * exclusion regexes, all refreshed by action and read by converge through atomics.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public class SpringUrlConvergeListener implements DiamondChangeListener {


    private SpringUrlConvergeListener() {
    }

    /**
     * Only instance, because the constructor is private.
     */
    private static final SpringUrlConvergeListener INSTANCE = new SpringUrlConvergeListener();

    public static SpringUrlConvergeListener getSingleton() {
        return INSTANCE;
    }

    /**
     * default is empty
     */
    private AtomicReference<List<Pattern>> excludesPatterns = new AtomicReference<List<Pattern>>(Collections.<Pattern>emptyList());


    /**
     * default is enable
     */
    private AtomicBoolean enable = new AtomicBoolean(true);

    /**
     * 配置globalSwitch为true才开请
     */
    private AtomicBoolean globalSwitch = new AtomicBoolean(true);


    @Override
    public void action(Properties properties, Map<String, Object> context) {
        // An absent key gives "true", so both switches turn on again when their keys are removed.
        enable.set(Boolean.parseBoolean(properties.getProperty("profiler.spring.url.path.converge.enable", "true")));
        globalSwitch.set(Boolean.parseBoolean(properties.getProperty("profiler.convergence.enable", "true")));
        String excludes = properties.getProperty("profiler.spring.url.path.excludes", "");
        // An empty or absent excludes value keeps the previous pattern list rather than clearing
        // it.
        if (!"".equalsIgnoreCase(excludes)) {
            String[] parts = excludes.split(",");
            List<Pattern> excludePatterns = new ArrayList<Pattern>();
            for (String each : parts) {
                if (!"".equalsIgnoreCase(each)) {
                    // A bad regex throws here before the set call, so the old list stays. The two
                    // switches above have already been updated by then.
                    excludePatterns.add(Pattern.compile(each));
                }
            }
            excludesPatterns.set(excludePatterns);
        }
    }

    /**
     * Returns false when either switch is off or a pattern matches the whole URI. With excludes
     * "/api/.*,/health", "/api/x" returns false and "/home" returns true.
     */
    public boolean converge(String uri) {
        //首先判断全局开关
        if (!globalSwitch.get()) {
            return false;
        }

        if (!enable.get()) {
            return false;
        }
        List<Pattern> patterns = excludesPatterns.get();
        for(Pattern each : patterns){
            if(each.matcher(uri).matches()){
                return false;
            }
        }
        return true;
    }
}
