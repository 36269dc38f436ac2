/*
 * Tests whether it accepts a datasource info, and builds one from an appkey and group.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

public interface DatasourceInfoSupplier {

    boolean include(DatasourceInfo datasourceInfo);

    DatasourceInfo create(String replayAppkey, String replayGroup);

}
