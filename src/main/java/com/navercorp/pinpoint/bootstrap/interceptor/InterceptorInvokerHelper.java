package com.navercorp.pinpoint.bootstrap.interceptor;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

/**
 * Handles a throwable raised inside interceptor code: it is logged and never propagated.
 */
public final class InterceptorInvokerHelper {
    private static final PLogger logger = PLoggerFactory.getLogger(InterceptorInvokerHelper.class);

    private InterceptorInvokerHelper() {
    }

    public static void handleException(Throwable t) {
        // The throwable is swallowed after a warn log, so the intercepted caller's code continues
        // and this log is the only record.
        logger.warn("Exception occurred from interceptor", t);
    }
}
