/*
 * Tracks whether the current trace is inside a trace scope named by YIT_COMMON_CACHE_SCOPE.
 * YitRecorder.recording returns false while that scope is active, so nothing more is recorded
 * inside it. leave must follow add on the same trace, because it uses the scope without a null
 * check.
 */
package com.navercorp.pinpoint.bootstrap.recorder;

import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.scope.TraceScope;

/**
 * 羿天的通用录制方式 （录制时录制器内含，所在traceId内不再录制）
 */
public class YitCommonRecorder {
    private static final String YIT_COMMON_CACHE_SCOPE = "YIT_COMMON_CACHE";

    /**
     * 是否在羿天通用的缓存作用域中
     */
    public static boolean isInYitCommonCache(Trace trace) {
        TraceScope traceScope = trace.getScope(YIT_COMMON_CACHE_SCOPE);
        if (traceScope == null) {
            return false;
        }

        if (traceScope.isActive()) {
            return true;
        }

        return false;
    }

    /**
     * Creates the scope on first use and then enters it; the result of tryEnter is ignored.
     */
    public static void addYitCommonCacheScope(Trace trace) {
        TraceScope traceScope = trace.getScope(YIT_COMMON_CACHE_SCOPE);
        if (traceScope == null) {
            trace.addScope(YIT_COMMON_CACHE_SCOPE);
            traceScope = trace.getScope(YIT_COMMON_CACHE_SCOPE);
        }
        traceScope.tryEnter();
    }

    public static void leaveYitCommonCacheScope(Trace trace) {
        trace.getScope(YIT_COMMON_CACHE_SCOPE).leave();
    }
}
