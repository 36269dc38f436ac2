/*
 * Holds a process-wide registry of in-flight traces keyed by trace id. Each entry is wrapped with
 * its start time, the thread that added it and the RPC time ranges recorded against it. Callers
 * add a trace when it starts, report RPC start and end pairs while it runs, and remove it at the
 * end. getSelfElapsed then reports the time not spent in RPC. Lookups for ids that are not
 * registered return an empty set or zero.
 */
package com.navercorp.pinpoint.bootstrap.context;

import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import com.navercorp.pinpoint.guava.Range;
import com.navercorp.pinpoint.guava.RangeSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ActiveTraces {
    private static PLogger logger = PLoggerFactory.getLogger(ActiveTraces.class);
    /**
     * The value is 3,600,000, which is one hour when read as milliseconds, the unit of
     * System.currentTimeMillis.
     */
    public static final  int HIGHEST_TRACKABLE_VALUE = 1000*60*60;
    private static final Map<Long, Wrapper> activeTraces = new ConcurrentHashMap<Long, Wrapper>(100);
    /**
     * This is a plain HashSet that is updated only inside the class-locked add.
     */
    public static Set<Class> execThreadTargetClasses = new HashSet<Class>();
    public static final int MAX_ACTIVE_SIZE = 100000;

    public static final synchronized void add(Trace trace) {
        // When the map reaches the limit, the first eleven entries from the iterator are logged,
        // because the break comes after the log for index 10. Then every entry is cleared before
        // the new trace is stored.
        if (activeTraces.size() == MAX_ACTIVE_SIZE) {
            logger.error("drop all the active traces to avoid the memory leak risk");
            Iterator<Map.Entry<Long, Wrapper>> it = activeTraces.entrySet().iterator();
            int index = 0;
            while (it.hasNext()) {
                logger.error("dropped active traces: " + it.next().getValue().toString());
                if (index == 10) {
                    break;
                }
                index++;
            }
            activeTraces.clear();
        }

        // Traces whose runtime class is AsyncTrace are never stored, so later lookups by their id
        // fall back to the empty and zero defaults.
        if (!"com.navercorp.pinpoint.profiler.context.AsyncTrace".equals(trace.getClass().getName()) && activeTraces.size() <= MAX_ACTIVE_SIZE ) {
            activeTraces.put(trace.getId(), new Wrapper(trace));
        }

        if (!trace.getClass().getName().equals("com.navercorp.pinpoint.profiler.SQLLastMileTrace")) {
            try {
                // Reads the Runnable that the current Thread was built with, through reflection,
                // and records its class. Any reflective failure is only logged, so add itself does
                // not fail.
                Field field = Thread.class.getDeclaredField("target");
                field.setAccessible(true);
                if (field.get(Thread.currentThread()) != null) {
                    Class aClass = field.get(Thread.currentThread()).getClass();
                    if (!execThreadTargetClasses.contains(aClass)) {
                        execThreadTargetClasses.add(aClass);
                    }
                } else {
                    logger.info("[exec thread] the target of the exec thread is null");
                }
            } catch (NoSuchFieldException e) {
                logger.info("[exec thread] there is no target field in Thread");
            } catch (Exception e) {
                logger.info("[exec thread] unexpected ex occurs " + e);
            }
        }

    }

    public static final synchronized Wrapper remove(Trace trace) {
        return activeTraces.remove(trace.getId());
    }

    public static final synchronized Iterable<Wrapper> iterable() {
        // Returns a copy, so callers can iterate while other threads add or remove traces.
        return new ArrayList<Wrapper>(activeTraces.values());
    }

    public static void addRpcDuration(Trace trace, long startTime, long endTime) {
        Wrapper wrapper = activeTraces.get(trace.getId());
        if (wrapper == null) {
            return;
        }
        wrapper.addRpcDuration(startTime, endTime);
    }

    public static RangeSet getRpcElapsed(Trace trace) {
        Wrapper wrapper = activeTraces.get(trace.getId());
        if (wrapper == null) {
            return new RangeSet();
        }
        return wrapper.getRcpRecordedSoFar();
    }

    public static long getSelfElapsed(Trace trace) {
        Wrapper wrapper = activeTraces.get(trace.getId());
        if (wrapper == null) {
            return 0;
        }
        // Example: a trace started 500 ms ago with an RPC timeRange of 200 gives 300. Results are
        // capped at HIGHEST_TRACKABLE_VALUE.
        return Math.min(HIGHEST_TRACKABLE_VALUE, wrapper.getSelfSoFar());
    }




    public static final class Wrapper {
        public Trace trace;
        private RangeSet rpcRanges;
        public long traceStartTime;
        private Thread thread;

        public Wrapper(Trace trace) {
            this.trace = trace;
            this.traceStartTime = trace.getStartTime();
            this.rpcRanges = new RangeSet();
            this.thread = Thread.currentThread();

        }

        public synchronized void addRpcDuration(long rpcStartTime, long rpcEndTime) {
            // Endpoints are ordered first, so a call with (300, 100) records the range 100 to 300.
            rpcRanges.addRange(Range.create(Math.min(rpcStartTime, rpcEndTime), Math.max(rpcStartTime, rpcEndTime)));
        }

        public synchronized long getElapsedRecordedSoFar(long now) {
            return now - traceStartTime;
        }

        public RangeSet getRcpRecordedSoFar() {
            // Returns the wrapper's own RangeSet rather than a snapshot.
            return rpcRanges;
        }

        public long getRpcTimeRange() {
            return rpcRanges.timeRange();
        }

        public Thread getThread() {
            return thread;
        }

        public synchronized long getSelfSoFar() {
            long now = System.currentTimeMillis();
            return getElapsedRecordedSoFar(now) - rpcRanges.timeRange();
        }


    }

}
