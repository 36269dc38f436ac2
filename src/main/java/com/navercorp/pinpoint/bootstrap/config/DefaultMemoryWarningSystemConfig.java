/*
 * Holds the memory warning system settings as one shared instance, filled from the mws properties
 * of a ProfilerConfig. init reads each value, clamps it to its allowed range and reports whether
 * any checked field differs from before. The config file watcher calls instance and then
 * onConfigChange after each reload. When init reports a change, the static CHANGES_HADNLER passes
 * this object to every registered IMemoryWarningListener.
 */
package com.navercorp.pinpoint.bootstrap.config;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Memory warning system settings, read from the profiler configuration.
 * mem meas default is MemoryMeasurementRuntime
 *
 */
public class DefaultMemoryWarningSystemConfig implements IMemoryWarningSystemConfig, IConfigChangeListener {
    /**
     * Shared by all callers; listeners registered here hear only changes that init reports, never
     * the first load done by the constructor.
     */
    public static final ChangesHandler CHANGES_HADNLER = new ChangesHandler();
    private static final PLogger LOGGER = PLoggerFactory.getLogger(DefaultMemoryWarningSystemConfig.class.getName());

    /**
     * Defaults used when a water mark property is missing or negative.
     */
    private static double DEFAULT_HIGH_WATER_MARK = 0.8;
    private static double DEFAULT_LOW_WATER_MARK = 0.7;
    /**
     * Also the lower bound for successive high measures.
     */
    private static int DEFAULT_SUCCESSIVE_HIGH = 1;
    private static int DEFAULT_SUCCESSIVE_LOW = 3;
    /**
     * Lower bound applied to mws.seconds.between.measures.
     */
    private static int MIN_SEC_BETWEEN_MEASURES = 10;

    // configurations    
    private static DefaultMemoryWarningSystemConfig memoryWarningSystemConfig;
    /**
     * These start at Java defaults (false and 0), so a first init call marks a field changed
     * whenever the value it reads differs from those.
     */
    private boolean enable;    
    private double highWaterMark;
    private double lowWaterMark;
    private int numberOfSuccessiveHighMeasures;
    private int numberOfSuccessiveLowMeasures;
    private long secondsBetweenMemoryMeassures;
    private String memoryMeasurements;
    private boolean debug;
    
    // This is a singleton. Constructor is private
    
    @Override
    public boolean isEnable() {
        return enable;
    }
    
    @Override
    public double getHighWaterMark() {
        return highWaterMark;
    }
    
    @Override
    public double getLowWaterMark() {
        return lowWaterMark;
    }
    
    @Override
    public int getNumberOfSuccessiveHighMeasures() {
        return numberOfSuccessiveHighMeasures;
    }
    
    @Override
    public int getNumberOfSuccessiveLowMeasures() {
        return numberOfSuccessiveLowMeasures;
    }
    
    @Override
    public long getSecondsBetweenMemoryMeassures() {
        return secondsBetweenMemoryMeassures;
    }    
    
    @Override
    public String getMemoryMeasurements() {
        return memoryMeasurements;
    }
    
    @Override
    public boolean getDebug() {
        return debug;
    }
    
    private DefaultMemoryWarningSystemConfig(ProfilerConfig config) throws IOException {
        // The return value of init is ignored here, so construction never notifies listeners.
        init(config);
    }    

    /**
     * Only the first call's config fills the instance; later calls ignore their argument and
     * return the same object.
     */
    public static DefaultMemoryWarningSystemConfig instance(ProfilerConfig profilerConfig) throws IOException{
        if (memoryWarningSystemConfig==null) {
            memoryWarningSystemConfig = new DefaultMemoryWarningSystemConfig(profilerConfig);
        }

        return memoryWarningSystemConfig;
    }

    /**
     * @param profilerConfig
     * @return true if value was changed after the init. otherwise false.     
     */           
    protected boolean init(ProfilerConfig profilerConfig) {
        boolean changed = false;
        // Each block reads, clamps, then compares with the current field, so changed becomes true
        // if any checked value differs.
        final boolean enable = profilerConfig.readBoolean("mws.enable", false);
        if (enable != this.enable) {
            this.enable = enable;
            changed = true;
        }

        double highWaterMark = profilerConfig.readDouble("mws.high.watermark", DEFAULT_HIGH_WATER_MARK);
        // A negative mark falls back to the default, so -0.5 becomes 0.8.
        if (highWaterMark < 0) {
            LOGGER.warn("the property 'mws.high.watermark' can not be negative will be set to default value", new Object[] {});
            highWaterMark = DEFAULT_HIGH_WATER_MARK;
        }
        if (highWaterMark != this.highWaterMark) {
            this.highWaterMark=highWaterMark;
            changed = true;
        }

        double lowWaterMark = profilerConfig.readDouble("mws.low.watermark", DEFAULT_LOW_WATER_MARK);
        if (lowWaterMark < 0) {
            LOGGER.warn("the property 'mws.low.watermark' can not be negative will be set to default value", new Object[] {});
            lowWaterMark= DEFAULT_LOW_WATER_MARK;
        }
        // Compared against this.highWaterMark, already updated above, so with high 0.6 and low 0.7
        // the low mark becomes 0.6; the low mark never exceeds the high one.
        if (lowWaterMark > this.highWaterMark) {
            LOGGER.warn("the property 'mws.low.watermark' can not be greater than 'mws.high.watermark'", new Object[] {});
            lowWaterMark = this.highWaterMark;            
        }
        if (lowWaterMark != this.lowWaterMark) {
            this.lowWaterMark = lowWaterMark;
            changed = true;
        }

        int numberOfSuccessiveHighMeasures = profilerConfig.readInt("mws.successive.high.measures", DEFAULT_SUCCESSIVE_HIGH);
        // Values below 1 become 1, so 0 becomes 1.
        if (numberOfSuccessiveHighMeasures < DEFAULT_SUCCESSIVE_HIGH) {
            LOGGER.warn("the property \"mws.successive.high.measures\" can not be smaller than " + DEFAULT_SUCCESSIVE_HIGH, new Object[] {});
            numberOfSuccessiveHighMeasures = DEFAULT_SUCCESSIVE_HIGH;
        }
        if (numberOfSuccessiveHighMeasures != this.numberOfSuccessiveHighMeasures) {
            this.numberOfSuccessiveHighMeasures=numberOfSuccessiveHighMeasures;
            changed = true;
        }
      
        int numberOfSuccessiveLowMeasures = profilerConfig.readInt("mws.successive.low.measures", DEFAULT_SUCCESSIVE_LOW);
        // Values below 1 become the default 3, so 0 gives 3 while 2 is kept.
        if (numberOfSuccessiveLowMeasures < 1) {
            LOGGER.warn("the property \"mws.successive.low.measures\" can not be smaller than " + DEFAULT_SUCCESSIVE_LOW, new Object[] {});
            numberOfSuccessiveLowMeasures = DEFAULT_SUCCESSIVE_LOW; 
        }
        if (numberOfSuccessiveLowMeasures != this.numberOfSuccessiveLowMeasures) {
            this.numberOfSuccessiveLowMeasures = numberOfSuccessiveLowMeasures;
            changed = true;
        }

        int secondsBetweenMemoryMeassures = profilerConfig.readInt("mws.seconds.between.measures", 60);
        // The default is 60; anything under 10 is raised to 10, so 5 becomes 10.
        if (secondsBetweenMemoryMeassures < MIN_SEC_BETWEEN_MEASURES) {
            LOGGER.warn("the property \"mws.seconds.between.measures\" can not be smaller then " + MIN_SEC_BETWEEN_MEASURES, new Object[] {});
            secondsBetweenMemoryMeassures = MIN_SEC_BETWEEN_MEASURES;
        }
        if (secondsBetweenMemoryMeassures != this.secondsBetweenMemoryMeassures) {
            this.secondsBetweenMemoryMeassures = secondsBetweenMemoryMeassures;
            changed = true;
        }
        
        boolean debug = profilerConfig.readBoolean("mws.memory.debug", false);
        if (debug != this.debug) {
            this.debug = debug;
            changed = true;
        }

        // a change of the measurement class alone does not count as a change
        this.memoryMeasurements = profilerConfig.readString("mws.memory.measurement", "com.navercorp.pinpoint.bootstrap.memory.measurement.MemoryMeasurementRuntime");
        
        
        return changed;
    }

    @Override
    public String toString() {
        // Lists the water marks, the high count, the interval and the measurement class; enable,
        // debug and the low count are not shown.
        final StringBuilder sb = new StringBuilder();
        sb.append("DefaultMemoryWarningSystemConfig");
        sb.append("{");
        sb.append(", highWaterMark=").append(highWaterMark);
        sb.append(", lowWaterMark=").append(lowWaterMark);
        sb.append(", numberOfSuccessiveHighMeasures=").append(numberOfSuccessiveHighMeasures);
        sb.append(", secondsBetweenMemoryMeassures=").append(secondsBetweenMemoryMeassures);
        sb.append(", memoryMeasurements='").append(memoryMeasurements).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void onConfigChange(IConfig config) {
        // The cast requires a ProfilerConfig. Listeners are told only when init reports a change,
        // so a reload that leaves every checked value the same notifies nobody.
        if((init((ProfilerConfig) config))) {
			CHANGES_HADNLER.notifyChangeListeners(this);
        }
    }    


    /**
     * Implemented by components that react to new memory warning settings; they receive this
     * object.
     */
    public interface IMemoryWarningListener {
        public void onConfigChange(IMemoryWarningSystemConfig config);
    }

    public static class ChangesHandler {
        private final PLogger logger = PLoggerFactory.getLogger(IConfig.ChangesHandler.class.getName());
        /**
         * A concurrent deque lets listeners register while a notification is iterating, without
         * ConcurrentModificationException; the same listener added twice is notified twice.
         */
        private Collection<IMemoryWarningListener> changeListeners = new ConcurrentLinkedDeque<IMemoryWarningListener>();

        public final void register4Change(final IMemoryWarningListener l) {
            changeListeners.add(l);
        }

        public final void notifyChangeListeners(final IMemoryWarningSystemConfig config) {
            // Listeners are called in registration order; each failure is logged and the remaining
            // listeners still run.
            for(IMemoryWarningListener l : changeListeners) {
                try {
                    l.onConfigChange(config);
                } catch (Throwable t) {
                    logger.error("error happens for inform listeners, ", t);
                }
            }
        }
    }
}
