package com.navercorp.pinpoint.bootstrap.memory.measurement;

import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryEventType;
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
		// Runtime is queried separately for each value, so used, total and free come from
		// different instants. Total is the currently committed heap.
		long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		MemoryUsage memoryUsage = new MemoryUsage(used, Runtime.getRuntime().totalMemory(),Runtime.getRuntime().freeMemory());
		return memoryUsage;	
	}
	

	@Override
	public String getName() {
		return "MemoryMeasurementRuntime";
	}

	@Override
	public MemoryWarning record(MemoryUsage memoryUsage) {
		final MemoryEventType memoryEventType = recorder.record(memoryUsage);	
		MemoryWarning memoryWarning = new MemoryWarning(memoryUsage, this.getName(), memoryEventType);
		return memoryWarning;
	}
}
