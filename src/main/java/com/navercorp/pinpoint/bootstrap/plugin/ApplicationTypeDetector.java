/*
 * Declares a detector that names a ServiceType and reports whether it matches, given a
 * ConditionProvider.
 */
package com.navercorp.pinpoint.bootstrap.plugin;

import com.navercorp.pinpoint.bootstrap.resolver.ConditionProvider;
import com.navercorp.pinpoint.common.trace.ServiceType;

public interface ApplicationTypeDetector {
    ServiceType getApplicationType();

    boolean detect(ConditionProvider provider);
}
