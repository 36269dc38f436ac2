/*
 * Samples the last heap memory pool that supports usage thresholds and treats its maximum as the
 * limit. Each sample is passed to this instance's recorder.
 */
package com.navercorp.pinpoint.bootstrap.memory.measurement;

import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;

/**
 * MemoryWarningSystem uses java tenured pool memory usage
 */
public class MemoryWarningSystemMXBean implements IMemoryMeasurement {

    /**
     * Looked up once when the class loads and shared by all instances.
     */
    private static final MemoryPoolMXBean tenuredGenPool = findTenuredGenPool();
    private final IMemoryWarningSystemConfig configuration;
    private final MemoryUsageRecorder recorder;

    
    public MemoryWarningSystemMXBean(IMemoryWarningSystemConfig configuration) {
    	this.configuration = configuration;
    	this.recorder = new MemoryUsageRecorder(configuration);
    	
	}
    
    @Override
	public MemoryUsage measure() {
		// One snapshot, so used, max and free come from the same instant.
		java.lang.management.MemoryUsage usage = tenuredGenPool.getUsage();
		// For used 400 and max 1000, free is 600.
		long free = usage.getMax() -usage.getUsed();
		return new MemoryUsage(usage.getUsed(), usage.getMax(), free);
	}
    
	@Override
	public String getName() {
		return "MemoryWarningSystemMXBean";
	}
	
    /**
     * Walks every pool and keeps the last heap pool that supports usage thresholds. It returns
     * null when no pool matches.
     */
    private static MemoryPoolMXBean findTenuredGenPool() {
        MemoryPoolMXBean heapPool = null;
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            if (pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported()) {
                heapPool = pool;
            }
        }
        return heapPool;
    }

	@Override
	public MemoryWarning record(MemoryUsage memoryUsage) {
		// Pairs the sample with this source's name and the event the recorder derives from it.
		return new MemoryWarning(memoryUsage, this.getName(), recorder.record(memoryUsage));
	}
}
