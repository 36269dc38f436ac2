/*
 * Holds the product name and the memory warning system name as shared constants.
 */
package com.navercorp.pinpoint;

public final class ProductInfo {

	public static final String NAME = "pinpoint";

    public static final String MEMORY_WARNING_SYSTEM_NAME = "memoryWarningSystem";
}
