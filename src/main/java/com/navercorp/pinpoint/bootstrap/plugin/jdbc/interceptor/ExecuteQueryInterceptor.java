/*
 * Around interceptor that records a JDBC query execution as a span event. before uses the thread's
 * current trace. When there is none but the context has a resource id, it opens a backend trace
 * and marks it in the scope's current invocation. It then begins a block, runs database discovery
 * and records service type, endpoint, destination and API. after records the parsed SQL with bind
 * values and any exception. It then ends the block, clears the target's bind values and closes the
 * backend trace only when the marker is set. Because after finds its trace through the thread and
 * the scope's invocation, it depends on running in the same thread and invocation as before.
 */
package com.navercorp.pinpoint.bootstrap.plugin.jdbc.interceptor;

import com.huawei.apm.thrift.TDiscoveryInfo;
import com.navercorp.pinpoint.bootstrap.context.DatabaseInfo;
import com.navercorp.pinpoint.bootstrap.context.IDiscoverySenderLastMile;
import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.context.ParsingResult;
import com.navercorp.pinpoint.bootstrap.context.SpanEventRecorder;
import com.navercorp.pinpoint.bootstrap.context.Trace;
import com.navercorp.pinpoint.bootstrap.context.TraceContext;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor;
import com.navercorp.pinpoint.bootstrap.interceptor.scope.InterceptorScope;
import com.navercorp.pinpoint.bootstrap.plugin.jdbc.BindValueAccessor;
import com.navercorp.pinpoint.bootstrap.plugin.jdbc.DatabaseInfoAccessor;
import com.navercorp.pinpoint.bootstrap.plugin.jdbc.ParsingResultAccessor;
import com.navercorp.pinpoint.bootstrap.plugin.jdbc.UnKnownDatabaseInfo;
import com.navercorp.pinpoint.bootstrap.plugin.jdbc.bindvalue.BindValueUtils;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class ExecuteQueryInterceptor implements AroundInterceptor {
    /**
     * Bind-value string limit used when the three-argument constructor supplies none.
     */
    private static final int DEFAULT_BIND_VALUE_LENGTH = 1024;
    /**
     * Compared by identity in after, so only an attachment set by this class's before counts as a
     * trace this interceptor opened.
     */
    private static final Object BACKEND_TRACE_MARKER = new Object();
    private final PLogger logger = PLoggerFactory.getLogger(this.getClass());
    /**
     * Read once at construction, so a later change of log level does not switch the debug hooks on
     * or off.
     */
    private final boolean isDebug = logger.isDebugEnabled();

    private final MethodDescriptor descriptor;

    protected final TraceContext traceContext;

    private final int maxSqlBindValueLength;
    private final InterceptorScope scope;
    public ExecuteQueryInterceptor(TraceContext traceContext, MethodDescriptor descriptor, final InterceptorScope scope) {
        this(traceContext, descriptor, DEFAULT_BIND_VALUE_LENGTH, scope);

    }


    public ExecuteQueryInterceptor(TraceContext traceContext, MethodDescriptor descriptor, int maxSqlBindValueLength,
                                   final InterceptorScope scope) {
        this.traceContext = traceContext;
        this.descriptor = descriptor;
        this.maxSqlBindValueLength = maxSqlBindValueLength;
        this.scope = scope;
    }

    public void before(Object target, Object[] args) {

        if (isDebug) {
            logger.beforeInterceptor(target, args);
        }
        Trace trace = this.traceContext.currentTraceObject();
        SpanEventRecorder recorder;
        if (trace == null) {
            // With no current trace and no resource id, no trace is opened and nothing is recorded
            // for this execution.
            if (this.traceContext.getPinpointResourceId() == null) {
                return;
            }
            //当前线程不存在traceObject时，通过traceContext.newBackendTraceObject新建一个后端调用链
            String txType = getTxType(args);
            trace = this.traceContext.newBackendTraceObject(txType);
            //此处创建的调用链需要在after中close，用attachment做标识
            this.scope.getCurrentInvocation().setAttachment(BACKEND_TRACE_MARKER);
            recorder = trace.traceBlockBegin();
            trace.setTxType(getTxType(args));
        } else {
            recorder = trace.traceBlockBegin();
        }

        // Failures while gathering database info are logged and swallowed, so the query itself
        // still runs and the block begun above is still ended in after.
        try {
            // A target that does not expose database info falls back to UnKnownDatabaseInfo, which
            // skips discovery and last-mile continuation.
            DatabaseInfo databaseInfo =
                target instanceof DatabaseInfoAccessor ? ((DatabaseInfoAccessor) target)._$PINPOINT$_getDatabaseInfo() : null;
            ParsingResult parsingResult = getParsingResult(target);
            logger.warn("parsingResult-before:{}", parsingResult);
            if (databaseInfo == null) {
                databaseInfo = UnKnownDatabaseInfo.INSTANCE;
            } else {
                TDiscoveryInfo tDiscoveryInfo = performDbDiscovery(databaseInfo);
                // Last-mile continuation happens only when a discovery sender exists and returns
                // info. Otherwise only the span event is recorded.
                if (tDiscoveryInfo != null) {
                    this.traceContext.continueSQLLastMile(tDiscoveryInfo, parsingResult);
                }
            }

            recorder.recordServiceType(databaseInfo.getExecuteQueryType());
            recorder.recordEndPoint(databaseInfo.getMultipleHost());
            recorder.recordDestinationId(databaseInfo.getDatabaseId());
            recorder.recordApi(descriptor);

        } catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns null when the context has no discovery sender. Otherwise it queries the sender with
     * the database type name, url, id and host, plus a map that repeats the url and databaseId.
     */
    private TDiscoveryInfo performDbDiscovery(DatabaseInfo databaseInfo) {
        IDiscoverySenderLastMile sender = this.traceContext.getDiscoverySenderLastMile();
        TDiscoveryInfo tDiscoveryInfo = null;
        if (sender != null) {
            Map<String, String> props = new HashMap<String, String>();
            props.put("url", databaseInfo.getUrl());
            props.put("databaseId", databaseInfo.getDatabaseId());
            tDiscoveryInfo =
                sender.getDiscoveryInfo(databaseInfo.getType().getName(), databaseInfo.getUrl(), databaseInfo.getDatabaseId(), databaseInfo.getHost(),
                                        props);
        }

        return tDiscoveryInfo;
    }

    //后端sql事务名称，以方法名作标识
    protected String getTxType(Object[] args) {
        // Example: a descriptor method named executeQuery gives BACKEND_SQL_/executeQuery.
        return "BACKEND_SQL_/" + descriptor.getMethodName();
    }

    /**
     * Gives the target a fresh empty bind-value map after each execution, so values bound for one
     * query are not recorded with the next.
     */
    private void clean(Object target) {
        if (target instanceof BindValueAccessor) {
            //TODO Dynamic Initialization?
            ((BindValueAccessor) target)._$PINPOINT$_setBindValue(new HashMap<Integer, String>());
        }

    }

    /**
     * Passes maxSqlBindValueLength to BindValueUtils as the length limit for the resulting string.
     */
    private String toBindVariable(Map<Integer, String> bindValue) {
        return BindValueUtils.bindValueToString(bindValue, maxSqlBindValueLength);
    }

    /**
     * Protected, so a subclass can supply the parsing result another way. This version reads it
     * from the target through ParsingResultAccessor.
     */
    protected ParsingResult getParsingResult(Object target) {
        return ((ParsingResultAccessor) target)._$PINPOINT$_getParsingResult();
    }

    public void after(Object target, Object[] args, Object result, Throwable throwable) {
        if (isDebug) {
            logger.afterInterceptor(target, args, result, throwable);
        }

        final Trace trace = this.traceContext.currentTraceObject();
        // With no trace, before recorded nothing, so there is no block to end and no bind values
        // are cleared.
        if (trace == null) {
            return;
        }

        try {
            // Record statement
            SpanEventRecorder recorder = trace.currentSpanEventRecorder();

            // Bind values exist only for targets implementing BindValueAccessor. Without them, the
            // parsing result is recorded with no bind string.
            Map<Integer, String> bindValue = null;
            if (target instanceof BindValueAccessor) {
                bindValue = ((BindValueAccessor) target)._$PINPOINT$_getBindValue();
            }

            ParsingResult parsingResult = getParsingResult(target);
            if (bindValue != null) {
                final String bindString = toBindVariable(bindValue);
                recorder.recordSqlParsingResult(parsingResult, bindString, throwable);
            } else {
                recorder.recordSqlParsingResult(parsingResult, throwable);
            }

            recorder.recordException(throwable);
        } finally {
            // The finally block closes the last-mile trace, the block begun in before and a
            // backend trace begun there, even when recording throws.
            trace.closeLastMileTraceObject(throwable, true);
            trace.traceBlockEnd();
            clean(target);
            //关闭before中新建的后端调用链
            if (this.scope.getCurrentInvocation().getAttachment() == BACKEND_TRACE_MARKER) {
                this.scope.getCurrentInvocation().removeAttachment();
                // Closing and then removing the trace detaches the backend trace opened in before
                // from this thread.
                trace.close();
                this.traceContext.removeTraceObject();
            }
        }
    }
}
