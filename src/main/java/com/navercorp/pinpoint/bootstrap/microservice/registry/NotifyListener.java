package com.navercorp.pinpoint.bootstrap.microservice.registry;

import com.navercorp.pinpoint.bootstrap.microservice.xds.Endpoint;

import java.util.List;

/**
 * Callback for service changes; each call carries the full latest endpoint list, so
 * implementations should replace their state rather than merge into it.
 */
public interface NotifyListener {
    /**
     * if properties of service-info change, tracks changes dynamically based on the callbacks
     * @param endpoints, represent the latest value about the service-info. Note:replace is better than accumulate
     */
    void notify(List<Endpoint> endpoints);
}
