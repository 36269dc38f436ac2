package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.common.trace.ServiceType;

import java.util.List;

/**
 * Connection details of a JDBC target; supplied by the agent.
 */
public interface DatabaseInfo {

    List<String> getHost();

    String getMultipleHost();

    String getDatabaseId();

    String getUrl();

    ServiceType getType();

    ServiceType getExecuteQueryType();
}
