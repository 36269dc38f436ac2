/*
 * Samples container memory by reading the cgroup usage and limit files. Each sample goes through
 * this instance's own MemoryUsageRecorder, so the alternating high and low conditions are tracked
 * per instance. record takes a sample, normally the one measure returned.
 */
package com.navercorp.pinpoint.bootstrap.memory.measurement;

import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryWarning;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * MemoryMeasurementCGroup reads memory usage and limit from the cgroup memory files.
 */
public class MemoryMeasurementCGroup implements IMemoryMeasurement {
	
	private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
	private static String MEMORY_USAGE_IN_BYTES ="/sys/fs/cgroup/memory/memory.usage_in_bytes";
	private static String MEMORY_LIMIT_IN_BYTES = "/sys/fs/cgroup/memory/memory.limit_in_bytes";
	private final IMemoryWarningSystemConfig configuration;
    private final MemoryUsageRecorder recorder;

	
	public MemoryMeasurementCGroup(IMemoryWarningSystemConfig configuration){
		
		this.configuration = configuration;
		this.recorder = new MemoryUsageRecorder(configuration);
 	}
	
	@Override
	public MemoryUsage measure() {
		MemoryUsage memoryUsage = MemoryUsage.EMPTY;
		Long usage = readValue(MEMORY_USAGE_IN_BYTES);
		Long limit = readValue(MEMORY_LIMIT_IN_BYTES);
			
		// If either file cannot be read or parsed, the EMPTY sample is returned, and the recorder
		// answers it with NO_CHANGE. For usage 300 and limit 1000, free is 700.
		if(usage != null && limit != null){
			long free = limit - usage;
			memoryUsage = new MemoryUsage(usage,limit,free);
		}
		return memoryUsage;
	}

	/**
	 * Parses the file's first line as a long. Any failure is logged and gives null, including a
	 * missing file or an empty file whose null line makes parseLong throw.
	 */
	private Long readValue(String filename){

		Long ret = null;
	    BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filename));
			String line = br.readLine();
			ret = Long.parseLong(line);
		} catch (Exception e) {
			logger.error("Exception occured while readValue :", e);
		}finally{
			 // The reader is closed whether or not parsing succeeded; a failure to close is only
			 // logged.
			 if(br != null) {
				    try {	    	
				        br.close();
				      } catch (final IOException e) {
				       logger.error("IOException occured while readValue :", e);
				      }
				    }
		}
		
		return ret;

	}
	
	@Override
	public String getName() {
		return "MemoryMeasurementCGroup";
	}

	@Override
	public MemoryWarning record(MemoryUsage memoryUsage) {
		return new MemoryWarning(memoryUsage, this.getName(), recorder.record(memoryUsage));
	}
}
