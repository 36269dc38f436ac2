/*
 * Applies remote enable flags for the envoy, zipkin, jaeger, w3c and eagleeye propagation formats
 * to DefaultProfilerConfig. Local settings take priority: for the first four flags, a remote value
 * is used only when no local value is present.
 */
package com.navercorp.pinpoint.bootstrap.config.listener;

import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.common.util.StringUtils;

import java.util.Map;
import java.util.Properties;

public class OpenTracingListener implements DiamondChangeListener {
    @Override
    public void action(Properties properties, Map<String, Object> context) {

        // The environment variable and the system property share the key name. If either one is
        // non-empty, the remote value for that flag is skipped.
        if (StringUtils.isEmpty(System.getenv("profiler.envoyV2.enable"))
                && StringUtils.isEmpty(System.getProperty("profiler.envoyV2.enable"))) {
            String enable = properties.getProperty("profiler.envoyV2.enable");
            // An absent remote key keeps the current setting. Any present value that is not "true"
            // (case ignored), including "", sets the flag to false.
            if (enable != null) {
                DefaultProfilerConfig.setEnvoyEnable(Boolean.valueOf(enable));
            }
        }
        if (StringUtils.isEmpty(System.getenv("profiler.zipkinV2.enable"))
                && StringUtils.isEmpty(System.getProperty("profiler.zipkinV2.enable"))) {
            String zipkin = properties.getProperty("profiler.zipkinV2.enable");
            if (zipkin != null) {
                DefaultProfilerConfig.setZipkinEnable(Boolean.valueOf(zipkin));
            }
        }
        if (StringUtils.isEmpty(System.getenv("profiler.jaegerV2.enable"))
                && StringUtils.isEmpty(System.getProperty("profiler.jaegerV2.enable"))) {
            String jaeger = properties.getProperty("profiler.jaegerV2.enable");
            if (jaeger != null) {
                DefaultProfilerConfig.setJaegerEnable(Boolean.valueOf(jaeger));
            }
        }
        if (StringUtils.isEmpty(System.getenv("profiler.w3cV2.enable"))
                && StringUtils.isEmpty(System.getProperty("profiler.w3cV2.enable"))) {
            String w3c = properties.getProperty("profiler.w3cV2.enable");
            if (w3c != null) {
                DefaultProfilerConfig.setW3cEnable(Boolean.valueOf(w3c));
            }
        }
        // A non-empty remote value is applied here too, again only when no local env or system
        // property of the same name is set.
        String envoy = properties.getProperty("profiler.envoyV2.enable");
        if (!StringUtils.isEmpty(envoy) && StringUtils.isEmpty(DefaultProfilerConfig.localValue("profiler.envoyV2.enable"))) {
            DefaultProfilerConfig.setEnvoyEnable(Boolean.valueOf(envoy));
        }
        String zipkin = properties.getProperty("profiler.zipkinV2.enable");
        if (!StringUtils.isEmpty(zipkin) && StringUtils.isEmpty(DefaultProfilerConfig.localValue("profiler.zipkinV2.enable"))) {
            DefaultProfilerConfig.setZipkinEnable(Boolean.valueOf(zipkin));
        }
        String jaeger = properties.getProperty("profiler.jaegerV2.enable");
        if (!StringUtils.isEmpty(jaeger) && StringUtils.isEmpty(DefaultProfilerConfig.localValue("profiler.jaegerV2.enable"))) {
            DefaultProfilerConfig.setJaegerEnable(Boolean.valueOf(jaeger));
        }
        String w3c = properties.getProperty("profiler.w3cV2.enable");
        if (!StringUtils.isEmpty(w3c) && StringUtils.isEmpty(DefaultProfilerConfig.localValue("profiler.w3cV2.enable"))) {
            DefaultProfilerConfig.setW3cEnable(Boolean.valueOf(w3c));
        }
        // Unlike the flags above, eagleeye has no local-override check and needs only a non-empty
        // remote value.
        String eagleeye = properties.getProperty("profiler.eagleeyeV2.enable");
        if (!StringUtils.isEmpty(eagleeye)) {
            DefaultProfilerConfig.setEagleEyeEnable(Boolean.valueOf(eagleeye));
        }
    }
}
