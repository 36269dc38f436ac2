/*
 * Builds TDiscoveryInfo for last-mile targets, either from an address, port, id and properties or
 * from a DatabaseInfo. It also caches DatabaseInfo discovery, accepts Thrift reports and extracts
 * resource IDs.
 */
package com.navercorp.pinpoint.bootstrap.context;

import com.huawei.apm.thrift.TDiscoveryInfo;

import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;

public interface IDiscoverySenderLastMile {
    TDiscoveryInfo getDiscoveryInfo(String remoteAddress, String remotePort, String dbId, List<String> additionalData, Map<String, String> props);
    TDiscoveryInfo getDiscoveryInfo(DatabaseInfo databaseInfo);

    void cacheLastMileDiscovery(DatabaseInfo databaseInfo);

    void offerLastMileReport(TBase report);

    String getResourceIDFromDiscoveryInfo(Object discoveryInfo);
}
