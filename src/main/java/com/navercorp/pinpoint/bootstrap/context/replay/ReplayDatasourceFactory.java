/*
 * Takes a replay config and a datasource address, and creates replay datasources.
 */
package com.navercorp.pinpoint.bootstrap.context.replay;

import com.navercorp.pinpoint.bootstrap.config.ReplayConfig;

public interface ReplayDatasourceFactory {

    void setConfig(ReplayConfig config, String datasourceAddress);

    ReplayDatasource create();
}
