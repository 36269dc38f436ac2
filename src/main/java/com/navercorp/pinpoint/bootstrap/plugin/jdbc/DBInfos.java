/*
 * Shares one static concurrent map from any object key to the DatabaseInfo recorded for it, open
 * to every caller.
 */
package com.navercorp.pinpoint.bootstrap.plugin.jdbc;

import com.navercorp.pinpoint.bootstrap.context.DatabaseInfo;
import com.navercorp.pinpoint.common.util.jsr166.ConcurrentWeakHashMap;

import java.util.concurrent.ConcurrentMap;

public class DBInfos {
    public static ConcurrentMap<Object, DatabaseInfo> dbs = new ConcurrentWeakHashMap<Object, DatabaseInfo>();

}
