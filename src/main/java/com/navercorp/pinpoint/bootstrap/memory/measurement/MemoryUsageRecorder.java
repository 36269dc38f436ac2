package com.navercorp.pinpoint.bootstrap.memory.measurement;

import com.navercorp.pinpoint.bootstrap.config.IMemoryWarningSystemConfig;
import com.navercorp.pinpoint.bootstrap.memory.condition.HighMemoryEventCondition;
import com.navercorp.pinpoint.bootstrap.memory.condition.LowMemoryEventCondition;
import com.navercorp.pinpoint.bootstrap.memory.condition.MemoryEventCondition;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryEventType;
import com.navercorp.pinpoint.bootstrap.memory.model.MemoryUsage;

/**
 * MemoryUsageRecorder does the following operations, records memory usage using Memory Event(HighWaterMark and LowWaterMark) conditions
 * checks whether an event has occurred. Returns information of occurred event of High or Low.
 */
public class MemoryUsageRecorder {

    private MemoryEventCondition highCondition; // detect over usage percentage
    private MemoryEventCondition lowCondition;  // detect below usage percentage

    MemoryEventCondition condition;

    public MemoryUsageRecorder(IMemoryWarningSystemConfig configuration) {
        init(configuration);
    }

    /**
     * Called from the constructor, so an override runs before a subclass's own fields are set.
     */
    protected void init(IMemoryWarningSystemConfig mwsc){
        this.highCondition = new HighMemoryEventCondition(mwsc);
        this.lowCondition = new LowMemoryEventCondition(mwsc);
        // Watching starts with the high condition.
        this.condition = highCondition;
    }

    /**
     * After WARNING the low condition is watched, and after RESET the high one. The two events
     * therefore always alternate.
     */
    private void reset(){
    	// Alternate between watching for high and low memory
        if (condition != null && highCondition.equals(condition) ) {
            condition = lowCondition;
        } else {
            condition = highCondition;
        }
    }

    /**
     * Returns the memory event triggered by this sample, or NO_CHANGE.
     */
    public MemoryEventType record(MemoryUsage memUsage){
        // Empty samples leave both conditions' counters untouched.
        if (condition != null && (!MemoryUsage.isEmpty(memUsage))) {
        	//Record memUsage state to indicate if reached sampling period (how many times recorded)
            if (condition.incrementCounter(memUsage) && condition.trigger()) {
                MemoryEventType warning = condition.warning();
                reset();
                return warning;
            } else {
                return MemoryEventType.NO_CHANGE;
            }
        } else {
            return MemoryEventType.NO_CHANGE;
        }
    }
}
