/*
 * Holds one memory measurement result (its usage, the name of the measurement system that produced
 * it, its event type and a creation time) and dispatches it to a MemoryWarningActor through its
 * event type. Equality uses only the measurement name and the event type. Two warnings from the
 * same system with the same type therefore compare equal whatever their usage or time. EMPTY and
 * INIT share the "NULL_SYSTEM" name but differ in type (NO_CHANGE vs RESET), so they are never
 * equal to each other.
 */
package com.navercorp.pinpoint.bootstrap.memory.model;

import com.navercorp.pinpoint.bootstrap.memory.mws.MemoryWarningActor;

/**
 * Data model class to be used inside memory warning process which includes mocks implementation just for comparing
 * process purposes.
 */
public class MemoryWarning {

    /**
     * Empty instance to be used for checkin changes status quo.
     */
    public static final MemoryWarning EMPTY = new MemoryWarning(MemoryUsage.EMPTY, "NULL_SYSTEM", MemoryEventType.NO_CHANGE);

    /**
     * Agent's boostrap initialization
     */
    public static final MemoryWarning INIT = new MemoryWarning(MemoryUsage.EMPTY, "NULL_SYSTEM", MemoryEventType.RESET);

    /**
     * Memory Usage
     */
    private final MemoryUsage memoryUsage;

    /**
     * Date of creation
     */
    private final long created;

    /**
     * Memory Measurement System
     */
    private final String memoryMeasurement;

    /**
     * Memory Measurement Event Type
     */
    private final MemoryEventType memoryEventType;

    public MemoryWarning(final MemoryUsage memoryUsage, final String memoryMeasurement, final MemoryEventType memoryEventType) {
        this.memoryUsage = memoryUsage;
        this.memoryMeasurement = memoryMeasurement;
        this.memoryEventType = memoryEventType;
        // The timestamp is taken at construction in epoch milliseconds, so EMPTY and INIT carry
        // the time their class was initialized, not the time they are processed.
        this.created = System.currentTimeMillis();
    }

    public MemoryUsage getMemoryUsage() {
        return memoryUsage;
    }

    public long getCreated() {
        return created;
    }

    public String getMemoryMeasurement() {
        return memoryMeasurement;
    }

    public MemoryEventType getMemoryEventType() {
        return memoryEventType;
    }

    @Override
    public String toString() {
        return "MemoryWarning{" +
                "memoryUsage=" + memoryUsage +
                ", created=" + created +
                ", memoryMeasurement='" + memoryMeasurement + '\'' +
                ", memoryEventType=" + memoryEventType +
                '}';
    }

    /**
     * Usage and created are ignored here; for example, a WARNING at 91% and a WARNING at 95% from
     * the same measurement system are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MemoryWarning)) {
            return false;
        }

        final MemoryWarning that = (MemoryWarning) o;

        if (!this.memoryMeasurement.equals(that.memoryMeasurement)) {
            return false;
        }

        return this.memoryEventType == that.memoryEventType;
    }

    /**
     * Built from the same two fields that equals compares, so equal warnings always produce the
     * same hash.
     */
    @Override
    public int hashCode() {
        int result = this.memoryMeasurement.hashCode();
        result = 31 * result + this.memoryEventType.hashCode();
        return result;
    }

    /**
     * Delegates to the event type's constant: NO_CHANGE does nothing, RESET calls
     * resetMemoryWarning and WARNING calls memoryWarning, and any exception from the actor is
     * logged rather than thrown.
     */
    public void processMeasure(final MemoryWarningActor memoryWarningActor) {
        this.memoryEventType.processMeasure(memoryWarningActor, this);
    }
}
