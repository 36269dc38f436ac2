/*
 * Gives one shared DatabaseInfo whose text fields all read "UNKNOWN" and whose service types are
 * UNKNOWN_DB. The private constructor keeps INSTANCE the only object.
 */
package com.navercorp.pinpoint.bootstrap.plugin.jdbc;

import com.navercorp.pinpoint.bootstrap.context.DatabaseInfo;
import com.navercorp.pinpoint.common.trace.ServiceType;

import java.util.Collections;
import java.util.List;

/**
 * Placeholder database info recorded for statements whose connection carries none.
 */
public final class UnKnownDatabaseInfo implements DatabaseInfo {
    public static final DatabaseInfo INSTANCE = new UnKnownDatabaseInfo();

    private static final String UNKNOWN = "UNKNOWN";

    private UnKnownDatabaseInfo() {
    }

    @Override
    public List<String> getHost() {
        // The list from singletonList cannot be changed, so callers cannot add hosts to it.
        return Collections.singletonList(UNKNOWN);
    }

    @Override
    public String getMultipleHost() {
        return UNKNOWN;
    }

    @Override
    public String getDatabaseId() {
        return UNKNOWN;
    }

    @Override
    public String getUrl() {
        return UNKNOWN;
    }

    @Override
    public ServiceType getType() {
        // Both type getters return UNKNOWN_DB, so the statement and its executed query are grouped
        // under the same type.
        return ServiceType.UNKNOWN_DB;
    }

    @Override
    public ServiceType getExecuteQueryType() {
        return ServiceType.UNKNOWN_DB;
    }
}
