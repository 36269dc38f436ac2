/*
 * Identifies connection pool kinds, each with a lowercase name returned by getName.
 */
package com.navercorp.pinpoint.bootstrap.arms.resource;

public enum EnumPoolType {
    DUMMY("dummy"),
    DRUID_CONNECTION_POOL("druid_connection_pool"),
	;
	
	private final String name;

	EnumPoolType(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
