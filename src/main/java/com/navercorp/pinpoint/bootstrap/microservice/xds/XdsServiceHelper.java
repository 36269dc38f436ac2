/*
 * Static access point that forwards endpoint lookups to one XdsService, installed once into a
 * lazily created singleton.
 */
package com.navercorp.pinpoint.bootstrap.microservice.xds;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.List;

public class XdsServiceHelper {

    private static final PLogger LOGGER = PLoggerFactory.getLogger(XdsServiceHelper.class);

    private static class XdsServiceHelperHolder {
        private static final XdsServiceHelper XDS_SERVICE_HELPER = new XdsServiceHelper();
    }

    private static final XdsServiceHelper SINGLETON = XdsServiceHelperHolder.XDS_SERVICE_HELPER;

    private XdsService xdsService;

    /**
     * Only the first non-null service is kept, and later calls are ignored.
     */
    public static void setXdsService(XdsService xdsService) {

        if (SINGLETON.xdsService == null) {
            SINGLETON.xdsService = xdsService;
        }
    }

    /**
     * Returns null and logs a warning until setXdsService has installed a service.
     */
    public static List<Endpoint> getEndpoints(String clusterName) {

        if (SINGLETON.xdsService == null) {
            LOGGER.warn("Xds service is not ready. return");
            return null;
        }

        return SINGLETON.xdsService.getEndpoints(clusterName);
    }
}
