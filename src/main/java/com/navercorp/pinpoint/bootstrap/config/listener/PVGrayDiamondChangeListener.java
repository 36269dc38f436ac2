package com.navercorp.pinpoint.bootstrap.config.listener;

public interface PVGrayDiamondChangeListener {
    /**
     * get diamond config data and use it
     * @param config config from diamond
     */
    void action(String config);
}
