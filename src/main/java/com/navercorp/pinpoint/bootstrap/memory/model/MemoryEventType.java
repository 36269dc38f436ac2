package com.navercorp.pinpoint.bootstrap.memory.model;

import com.navercorp.pinpoint.bootstrap.memory.mws.MemoryWarningActor;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

/**
 * Used to define how to react on some specific memory usage event like a warning for example.
 */
public enum MemoryEventType {

    /**
     * Used to react whenever there is no change from previous memory usage information.
     */
    NO_CHANGE {

        @Override
        public void processMeasure(final MemoryWarningActor memoryWarningActor, final MemoryWarning memoryWarning) {
            // do nothing
        }
    },

    /**
     * Reactions on RESET EVENT.
     */
    RESET {

        @Override
        public void processMeasure(final MemoryWarningActor memoryWarningActor, final MemoryWarning memoryWarning) {
            // Exceptions from the actor are logged and swallowed so that a failed notification
            // does not escape into the monitor's scheduled run.
            try {
                memoryWarningActor.resetMemoryWarning(memoryWarning);
            } catch (final Exception e) {
                LOGGER.warn("failed to notify reset Memory Warning  ", e);
            }
        }
    },

    /**
     * Reactions on MEMORY WARNING EVENT.
     */
    WARNING {

        @Override
        public void processMeasure(final MemoryWarningActor memoryWarningActor, final MemoryWarning memoryWarning) {
            // The failure is contained here so that one failed warning notification does not stop
            // later measurements from being processed.
            try {
                memoryWarningActor.memoryWarning(memoryWarning);
            } catch (final Exception e) {
                LOGGER.warn("failed to notify Memory Warning  ", e);
            }
        }
    };

    /**
     * Fields declared in an interface are implicitly static and final, so every constant shares
     * this one logger.
     */
    PLogger LOGGER = PLoggerFactory.getLogger(MemoryEventType.class);

    /**
     * Process the measure specific for each Memory type
     * @param memoryWarningActor
     * @param memoryWarning
     */
    public abstract void processMeasure(final MemoryWarningActor memoryWarningActor, final MemoryWarning memoryWarning);
}
