/*
 * Drives ExecuteQueryInterceptor's before/after pair against mocked tracing objects along three
 * paths: a query inside an active trace, a query that has to open and close its own backend trace,
 * and a backend trace that is still closed when recording throws. setUp gives the mocked scope an
 * invocation whose attachment lives in a one-slot array, so a test can check that after() removed
 * it. Each test calls before() and then after() on the same interceptor with the same statement
 * and arguments.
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
import com.navercorp.pinpoint.bootstrap.interceptor.scope.InterceptorScope;
import com.navercorp.pinpoint.bootstrap.interceptor.scope.InterceptorScopeInvocation;
import com.navercorp.pinpoint.bootstrap.plugin.jdbc.BindValueAccessor;
import com.navercorp.pinpoint.bootstrap.plugin.jdbc.DatabaseInfoAccessor;
import com.navercorp.pinpoint.bootstrap.plugin.jdbc.ParsingResultAccessor;
import com.navercorp.pinpoint.common.trace.ServiceType;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class ExecuteQueryInterceptorTest {

    /**
     * Joins the three accessor interfaces so one mock can supply database info, the parsing result
     * and the bind values.
     */
    interface Statement extends DatabaseInfoAccessor, ParsingResultAccessor, BindValueAccessor {
    }

    private final TraceContext ctx = mock(TraceContext.class);
    private final Trace trace = mock(Trace.class);
    private final SpanEventRecorder recorder = mock(SpanEventRecorder.class);
    private final ParsingResult parsingResult = mock(ParsingResult.class);
    private final InterceptorScopeInvocation invocation = mock(InterceptorScopeInvocation.class);
    /**
     * Backing store for the mocked invocation's attachment: setAttachment writes the slot,
     * getAttachment reads it and removeAttachment sets it to null, so assertNull on it proves the
     * interceptor cleaned up.
     */
    private final Object[] attachment = new Object[1];
    private ExecuteQueryInterceptor interceptor;

    @Before
    public void setUp() {
        MethodDescriptor descriptor = mock(MethodDescriptor.class);
        when(descriptor.getMethodName()).thenReturn("executeQuery");
        InterceptorScope scope = mock(InterceptorScope.class);
        when(scope.getCurrentInvocation()).thenReturn(invocation);
        // doAnswer turns the mocked invocation into a stateful holder instead of returning fixed
        // values.
        doAnswer(inv -> attachment[0] = inv.getArgument(0)).when(invocation).setAttachment(any());
        when(invocation.getAttachment()).thenAnswer(inv -> attachment[0]);
        doAnswer(inv -> attachment[0] = null).when(invocation).removeAttachment();
        // traceBlockBegin and currentSpanEventRecorder hand back the same recorder, so the
        // verifications cover whatever the interceptor records, whether it opens a block or reuses
        // the current one.
        when(trace.traceBlockBegin()).thenReturn(recorder);
        when(trace.currentSpanEventRecorder()).thenReturn(recorder);
        // The method name "executeQuery" is what ends up in the backend transaction type the
        // second test expects, "BACKEND_SQL_/executeQuery".
        interceptor = new ExecuteQueryInterceptor(ctx, descriptor, scope);
    }

    @Test
    public void recordsOneSpanEventPerQueryInTheActiveTrace() {
        // The same service type backs both getType and getExecuteQueryType, so the
        // recordServiceType check holds whichever of the two the interceptor reads.
        ServiceType mysqlQuery = new ServiceType((short) 2101, "MYSQL_EXECUTE_QUERY");
        DatabaseInfo db = mock(DatabaseInfo.class);
        when(db.getType()).thenReturn(mysqlQuery);
        when(db.getExecuteQueryType()).thenReturn(mysqlQuery);
        when(db.getMultipleHost()).thenReturn("127.0.0.1:3306");
        when(db.getDatabaseId()).thenReturn("shop");
        Statement stmt = mock(Statement.class);
        when(stmt._$PINPOINT$_getDatabaseInfo()).thenReturn(db);
        when(stmt._$PINPOINT$_getParsingResult()).thenReturn(parsingResult);
        Map<Integer, String> binds = new HashMap<Integer, String>();
        // Index 2 is put first, yet the expected bind string is "a, b": index 1's value comes
        // first and values are joined with ", ".
        binds.put(2, "b");
        binds.put(1, "a");
        when(stmt._$PINPOINT$_getBindValue()).thenReturn(binds);
        IDiscoverySenderLastMile sender = mock(IDiscoverySenderLastMile.class);
        TDiscoveryInfo info = mock(TDiscoveryInfo.class);
        // any() on all five arguments lets the lookup succeed whatever the interceptor passes; the
        // returned info is what continueSQLLastMile must receive.
        when(sender.getDiscoveryInfo(any(), any(), any(), any(), any())).thenReturn(info);
        when(ctx.getDiscoverySenderLastMile()).thenReturn(sender);
        // The trace is current before before() runs, which selects the active-trace path, so no
        // backend trace is created.
        when(ctx.currentTraceObject()).thenReturn(trace);
        Throwable error = new RuntimeException("boom");

        interceptor.before(stmt, new Object[]{"select 1"});
        interceptor.after(stmt, new Object[]{"select 1"}, null, error);

        verify(ctx).continueSQLLastMile(info, parsingResult);
        verify(recorder).recordServiceType(mysqlQuery);
        verify(recorder).recordEndPoint("127.0.0.1:3306");
        verify(recorder).recordDestinationId("shop");
        verify(recorder).recordApi(any());
        // The same error reaches the parsing-result record, the exception record and
        // closeLastMileTraceObject.
        verify(recorder).recordSqlParsingResult(parsingResult, "a, b", error);
        verify(recorder).recordException(error);
        verify(trace).closeLastMileTraceObject(error, true);
        verify(trace).traceBlockEnd();
        // After the call the statement's bind values are reset to an empty map.
        verify(stmt)._$PINPOINT$_setBindValue(Collections.<Integer, String>emptyMap());
        verify(ctx, never()).newBackendTraceObject(anyString());
        // The caller's trace is only last-mile closed, never closed outright.
        verify(trace, never()).close();
    }

    @Test
    public void startsAndClosesBackendTraceWhenNoneIsActive() {
        // The statement offers a parsing result but no database info, so the recorded service type
        // falls back to UNKNOWN_DB.
        ParsingResultAccessor stmt = mock(ParsingResultAccessor.class);
        when(stmt._$PINPOINT$_getParsingResult()).thenReturn(parsingResult);
        when(ctx.getPinpointResourceId()).thenReturn("res-1");
        // currentTraceObject is not stubbed yet and returns null, so before() has to create a
        // backend trace under this name.
        when(ctx.newBackendTraceObject("BACKEND_SQL_/executeQuery")).thenReturn(trace);

        interceptor.before(stmt, new Object[0]);
        // Only after before() does the new trace become current, as it would for the after() call.
        when(ctx.currentTraceObject()).thenReturn(trace);
        interceptor.after(stmt, new Object[0], null, null);

        verify(trace).setTxType("BACKEND_SQL_/executeQuery");
        verify(recorder).recordServiceType(ServiceType.UNKNOWN_DB);
        // With no bind-value accessor and no error, the two-argument form is the one expected.
        verify(recorder).recordSqlParsingResult(parsingResult, null);
        verify(ctx, never()).continueSQLLastMile(any(), any());
        // A trace the interceptor opened itself is closed and removed from the context, and the
        // attachment is cleared.
        verify(trace).close();
        verify(ctx).removeTraceObject();
        assertNull(attachment[0]);
    }

    @Test
    public void backendTraceIsClosedWhenRecordingFails() {
        // A bare Object implements none of the accessors, so after() fails with
        // ClassCastException; the checks below show cleanup still runs.
        Object stmt = new Object();
        when(ctx.getPinpointResourceId()).thenReturn("res-1");
        when(ctx.newBackendTraceObject("BACKEND_SQL_/executeQuery")).thenReturn(trace);

        interceptor.before(stmt, new Object[0]);
        when(ctx.currentTraceObject()).thenReturn(trace);
        try {
            interceptor.after(stmt, new Object[0], null, null);
            fail();
        } catch (ClassCastException expected) {
        }

        verify(trace).close();
        verify(ctx).removeTraceObject();
        assertNull(attachment[0]);
    }
}
