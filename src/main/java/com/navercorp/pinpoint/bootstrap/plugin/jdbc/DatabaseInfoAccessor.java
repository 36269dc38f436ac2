package com.navercorp.pinpoint.bootstrap.plugin.jdbc;

import com.navercorp.pinpoint.bootstrap.context.DatabaseInfo;

/**
 * Added by the agent to connections and statements; method names are prefixed to avoid clashes.
 */
public interface DatabaseInfoAccessor {
    DatabaseInfo _$PINPOINT$_getDatabaseInfo();
}
