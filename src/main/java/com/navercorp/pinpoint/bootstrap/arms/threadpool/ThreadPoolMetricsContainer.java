/*
 * Process-wide singleton list of metric exporters. The copy-on-write list lets readers iterate
 * while others register, without locking.
 */
package com.navercorp.pinpoint.bootstrap.arms.threadpool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadPoolMetricsContainer {
    private static final ThreadPoolMetricsContainer SINGLETON = new ThreadPoolMetricsContainer();


    public static ThreadPoolMetricsContainer getInstance(){
        return SINGLETON;
    }

    List<ThreadPoolMetricsExporter> exporters = new CopyOnWriteArrayList<ThreadPoolMetricsExporter>();


    public void register(ThreadPoolMetricsExporter exporter){
        // Null exporters are dropped, and the same exporter added twice appears twice.
        if(exporter!=null){
            exporters.add(exporter);
        }
    }

    public List<ThreadPoolMetricsExporter> getExporters() {
        return exporters;
    }

}
