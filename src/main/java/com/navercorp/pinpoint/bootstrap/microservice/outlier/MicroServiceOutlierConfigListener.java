/*
 * Applies outlier settings from pushed configuration properties to the shared per-rpc-type
 * OutlierConfig instances. Each action call with properties goes to update, which walks the Dubbo
 * and Spring Cloud key prefixes. For each prefix it fetches the registered config from
 * OutlierConfig.newInstance and overwrites its fields in place, so every holder of that instance
 * sees the new values.
 */
package com.navercorp.pinpoint.bootstrap.microservice.outlier;

import com.navercorp.pinpoint.bootstrap.config.listener.MicroServiceACMChangeListener;
import com.navercorp.pinpoint.bootstrap.util.NumberUtils;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.Map;
import java.util.Properties;

public class MicroServiceOutlierConfigListener implements MicroServiceACMChangeListener {
    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());

    private String[] keys = {".dubbo.", ".springCloud."};
    private final String TYPE = ".outlier";

    @Override
    public void action(String configInfo) {

    }

    @Override
    public void action(Properties properties, Map<String, Object> context) {
        update(properties);
    }

    public void update(Properties properties) {
        if (properties == null) {
            return;
        }
        // For the first prefix the lookup keys look like profiler.outlier.dubbo.outlierEnabled.
        // These differ from the profiler.dubbo.isOutlierEnabled system parameter that the
        // OutlierConfig constructor reads.
        for (String key : keys) {
            String outlierConfigKey = "profiler.outlier" + key;

            OutlierConfig outlierConfig;
            if (key.equalsIgnoreCase(keys[0])) {
                outlierConfig = OutlierConfig.newInstance(OutlierConfig.DUBBO_RPCTYPE);
            } else if (key.equalsIgnoreCase(keys[1])) {
                outlierConfig = OutlierConfig.newInstance(OutlierConfig.SC_RPCTYPE);
            } else {
                logger.error("Micro Service Config is wrong, properties", properties);
                return;
            }

            // Boolean flags change only when their key is present, and any present value other
            // than true, in any letter case, sets false.
            String isOutlierEnabled = properties.getProperty(outlierConfigKey + "outlierEnabled");
            if (isOutlierEnabled != null) {
                outlierConfig.setOutlierEnabled(Boolean.parseBoolean(isOutlierEnabled));
            }

            String shouldCountBizError = properties.getProperty(outlierConfigKey + "shouldCountBizError");
            if (shouldCountBizError != null) {
                outlierConfig.setShouldCountBizError(Boolean.parseBoolean(shouldCountBizError));
            }

            // Each numeric setting passes its current value to NumberUtils as the fallback. The
            // error-rate and isolation-rate setters ignore values outside 0 to 1, so an
            // errorRateThreshold of 1.5 keeps the old threshold.
            outlierConfig.setTimeWindowInSeconds(
                    NumberUtils.parseInteger(properties.getProperty(outlierConfigKey + "timeWindowInSeconds"), outlierConfig.getTimeWindowInSeconds()));
            outlierConfig.setRequestThreshold(
                    NumberUtils.parseInteger(properties.getProperty(outlierConfigKey + "requestThreshold"), outlierConfig.getRequestThreshold()));
            outlierConfig.setErrorRateThreshold(
                    NumberUtils.parseDouble(properties.getProperty(outlierConfigKey + "errorRateThreshold"), outlierConfig.getErrorRateThreshold()));
            outlierConfig.setMaxIsolationRate(
                    NumberUtils.parseDouble(properties.getProperty(outlierConfigKey + "maxIsolationRate"), outlierConfig.getMaxIsolationRate()));
            outlierConfig.setIsolationTime(
                    NumberUtils.parseLong(properties.getProperty(outlierConfigKey + "isolationTime"), outlierConfig.getIsolationTime()));
            outlierConfig.setMaxIsolationTimeMultiple(
                    NumberUtils.parseLong(properties.getProperty(outlierConfigKey + "maxIsolationTimeMultiple"), outlierConfig.getMaxIsolationTimeMultiple()));

            // Logs at warn level for each prefix on every update, even when no key was present.
            logger.warn("type : " + key + "outlierConfig from listener update " + outlierConfig);

        }
    }
}
