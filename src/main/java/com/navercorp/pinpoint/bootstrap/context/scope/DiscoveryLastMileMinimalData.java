/*
 * Holds one endpoint string, a service type and a property map as a minimal discovery record, and
 * reports that single endpoint as the tier, the instance name and the only host-and-port entry.
 */
package com.navercorp.pinpoint.bootstrap.context.scope;

import com.navercorp.pinpoint.bootstrap.context.IDiscoveryLastMileData;
import com.navercorp.pinpoint.common.trace.ServiceType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DiscoveryLastMileMinimalData implements IDiscoveryLastMileData {
	private String endPoint;
	private ServiceType serviceType;
	private Map<String, String> props;
	/**
	 * The map is stored as given, so later changes the caller makes to it show through getProps.
	 */
	public DiscoveryLastMileMinimalData(String endPoint, ServiceType serviceType, Map<String, String> props){
		this.endPoint = endPoint;
		this.serviceType = serviceType;
		this.props = props;
	}
	@Override
	public ServiceType getServiceType() {
		return serviceType;
	}

	@Override
	public String getTier() {
		return endPoint;
	}

	@Override
	public String getInstanceName() {
		return endPoint;
	}

	@Override
	public List<String> getHhostsAndPorts() {
		return Collections.singletonList(endPoint);
	}

	@Override
	public Map<String, String> getProps() {
		return props;
	}
	
}
