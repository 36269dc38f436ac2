/*
 * Samples JVM heap through Runtime. Used is total minus free, and total serves as the limit. Each
 * sample is passed to this instance's recorder.
 */
package com.navercorp.pinpoint.bootstrap.memory.measurement;

import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;

/**
 * MemoryMeasurementRuntime uses Runtime to get memory usage similar to heap.
 */
public class MemoryMeasurementRuntime implements IMemoryMeasurement {
	
	private final IMemoryWarningSystemConfig configuration;
    private final MemoryUsageRecorder recorder;
    
    public MemoryMeasurementRuntime(IMemoryWarningSystemConfig configuration){
    	this.configuration = configuration;
    	this.recorder = new MemoryUsageRecorder(configuration);

    }
    
	@Override
	public MemoryUsage measure() {	
		// Total and free are queried again for the second and third fields, so the three numbers
		// come from separate calls. For total 512 and free 128, used is 384.
		long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		return new MemoryUsage(used, Runtime.getRuntime().totalMemory(),Runtime.getRuntime().freeMemory());
	}
	

	@Override
	public String getName() {
		return "MemoryMeasurementRuntime";
	}

	@Override
	public MemoryWarning record(MemoryUsage memoryUsage) {
		return new MemoryWarning(memoryUsage, this.getName(), recorder.record(memoryUsage));
	}
}
