/*
 * Defines a fluent report builder whose nested builder adds profiling entries and returns to the
 * outer builder, which produces T.
 */
package com.navercorp.pinpoint.discovery;

public interface IDiscoveryReportBuilder<T> {

	IProfilingInfoBuilder<T> profilingInfo();

	T build();

	public interface IProfilingInfoBuilder<T> {

		IProfilingInfoBuilder<T> add(String type, int startLine, int endLine, long beginTimestamp, String method);

		IDiscoveryReportBuilder<T> build();

	}

}
