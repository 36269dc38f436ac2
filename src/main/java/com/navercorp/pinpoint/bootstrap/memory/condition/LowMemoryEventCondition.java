package com.navercorp.pinpoint.bootstrap.memory.condition;

import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryEventType;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;

/**
 * LowMemoryEventCondition determines if memory usage crosses the Low level watermark and for some period of samples the
 * memory is continuously less than usage Percentage threshold.
 */
public class LowMemoryEventCondition extends SuccessiveMemoryEventCondition {

	public LowMemoryEventCondition(IMemoryWarningSystemConfig configuration) {
		super(configuration);
	}

	/**
	 * Checks for low memory
	 */
	@Override
	protected boolean innerTest(MemoryUsage memoryUsage) {
		// Inclusive: usage exactly at the low water mark counts as low.
		return configuration.getLowWaterMark() >= memoryUsage.getPercentage();
	}

	@Override
	public MemoryEventType warning() {
		// The low condition reports RESET, which ends a preceding WARNING.
		return MemoryEventType.RESET;
	}

	/**
	 * Checks whether enough successive low memory samples were seen
	 */
	@Override
	public boolean trigger() {
		// Fires once the run of low samples reaches the configured count.
		return configuration.getNumberOfSuccessiveLowMeasures() <= getSuccessiveMeasures();
	}
}
