/*
 * Declares how a request mapping is looked up by class and method name, and how one or many
 * mappings are registered under an integer service type.
 */
package com.navercorp.pinpoint.bootstrap.context.transaction;

import java.util.Collection;

public interface IMappingRegistry {
	public IRequestMappingInfo match(final String className, final String methodName);

	public void register(final IRequestMappingInfo mappingInfo, final int serviceType);

	public void register(final Collection<IRequestMappingInfo> mappingInfos, final int serviceType);

}
