package com.navercorp.pinpoint.bootstrap.memory.model;

/**
 * One memory reading in bytes.
 */
public class MemoryUsage {

    /**
     * Stands for a reading that could not be taken.
     */
    public static final MemoryUsage EMPTY = new MemoryUsage(0, 0, 0);

    /**
     * The three values are stored as given; free is not derived from used and max.
     */
    private final long used;

    private final long max;

    private final long free;

    public MemoryUsage(final long used, final long max, final long free) {
        this.used = used;
        this.max = max;
        this.free = free;
    }

    public static boolean isEmpty(final MemoryUsage memoryUsage) {
        // Compares by identity, so a new MemoryUsage(0, 0, 0) is not empty.
        return memoryUsage == null || memoryUsage == EMPTY;
    }

    public long getUsed() {
        return used;
    }

    public long getMax() {
        return max;
    }

    public long getFree() {
        return free;
    }

    /**
     * Used as a share of max, from 0 to 1; 0 when max is not positive.
     */
    public double getPercentage() {
        // The cast avoids integer division: used 512 with max 1024 gives 0.5, not 0.
        return max > 0 ? (double) used / max : 0;
    }

    @Override
    public String toString() {
        return "MemoryUsage{" +
                "used=" + used +
                ", max=" + max +
                ", free=" + free +
                '}';
    }
}
