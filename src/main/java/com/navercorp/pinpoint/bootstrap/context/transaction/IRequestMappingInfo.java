/*
 * Tests a class and method name pair and names a transaction type.
 */
package com.navercorp.pinpoint.bootstrap.context.transaction;

public interface IRequestMappingInfo {
	public boolean match(final String className, final String methodName);
	public String getTransactionType();
}
