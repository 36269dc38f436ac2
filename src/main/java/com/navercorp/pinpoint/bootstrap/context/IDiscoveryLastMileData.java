/*
 * Read-only view of last-mile discovery data: service type, tier, instance name, the
 * getHhostsAndPorts list and extra properties.
 */
package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.common.trace.ServiceType;

import java.util.List;
import java.util.Map;

public interface IDiscoveryLastMileData {
    ServiceType getServiceType();
    String getTier();
    String getInstanceName();
    List<String> getHhostsAndPorts();
    Map<String, String> getProps();
}
