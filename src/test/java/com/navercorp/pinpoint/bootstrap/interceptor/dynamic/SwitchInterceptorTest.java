/*
 * Checks that each Switch wrapper, one for every interceptor arity plus the static and API-id
 * variants, forwards before and after to its delegate only while profiler.enable or
 * profiler.mse.enable is true. All wrappers share one DefaultProfilerConfig that is reloaded
 * between rounds, so the flags have to be read on every call and not when a wrapper is built. Of
 * the three rounds, the first and third forward, which gives each delegate method exactly two
 * calls.
 */
package com.navercorp.pinpoint.bootstrap.interceptor.dynamic;

import com.navercorp.pinpoint.bootstrap.config.DefaultProfilerConfig;
import com.navercorp.pinpoint.bootstrap.interceptor.ApiIdAwareAroundInterceptor;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor0;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor1;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor2;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor3;
import com.navercorp.pinpoint.bootstrap.interceptor.AroundInterceptor4;
import com.navercorp.pinpoint.bootstrap.interceptor.StaticAroundInterceptor;
import org.junit.Test;

import java.util.Properties;

import static org.mockito.Mockito.*;

public class SwitchInterceptorTest {

    @Test
    public void everyWrapperForwardsOnlyWhileAProfilingFlagIsOnCheckedPerCall() {
        // A single config instance is shared by every wrapper; reload changes it in place between
        // rounds.
        DefaultProfilerConfig config = new DefaultProfilerConfig(new Properties());
        AroundInterceptor d = mock(AroundInterceptor.class);
        AroundInterceptor0 d0 = mock(AroundInterceptor0.class);
        AroundInterceptor1 d1 = mock(AroundInterceptor1.class);
        AroundInterceptor2 d2 = mock(AroundInterceptor2.class);
        AroundInterceptor3 d3 = mock(AroundInterceptor3.class);
        AroundInterceptor4 d4 = mock(AroundInterceptor4.class);
        StaticAroundInterceptor ds = mock(StaticAroundInterceptor.class);
        ApiIdAwareAroundInterceptor da = mock(ApiIdAwareAroundInterceptor.class);
        // The wrappers are built once before the loop, so flags captured at construction would
        // show up as wrong call counts.
        SwitchInterceptor s = new SwitchInterceptor(d, config);
        SwitchInterceptor0 s0 = new SwitchInterceptor0(d0, config);
        SwitchInterceptor1 s1 = new SwitchInterceptor1(d1, config);
        SwitchInterceptor2 s2 = new SwitchInterceptor2(d2, config);
        SwitchInterceptor3 s3 = new SwitchInterceptor3(d3, config);
        SwitchInterceptor4 s4 = new SwitchInterceptor4(d4, config);
        SwitchStaticAroundInterceptor ss = new SwitchStaticAroundInterceptor(ds, config);
        SwitchApiIdAwareAroundInterceptor sa = new SwitchApiIdAwareAroundInterceptor(da, config);
        // The same target, argument, result and throwable objects are reused, so verify can match
        // the exact arguments passed through.
        Object t = new Object(), a = "a", r = "r";
        Object[] args = {a};
        Throwable e = new RuntimeException();

        // profile on, both off, then only the isMseProfileEnable flag on: two of three rounds forward
        for (boolean[] flags : new boolean[][]{{true, false}, {false, false}, {false, true}}) {
            Properties properties = new Properties();
            properties.setProperty("profiler.enable", String.valueOf(flags[0]));
            properties.setProperty("profiler.mse.enable", String.valueOf(flags[1]));
            // The reload happens before each round's calls, so every call sees the new flags.
            config.reload(properties);
            s.before(t, args);
            s.after(t, args, r, e);
            s0.before(t);
            s0.after(t, r, e);
            s1.before(t, a);
            s1.after(t, a, r, e);
            s2.before(t, a, a);
            s2.after(t, a, a, r, e);
            s3.before(t, a, a, a);
            s3.after(t, a, a, a, r, e);
            s4.before(t, a, a, a, a);
            s4.after(t, a, a, a, a, r, e);
            ss.before(t, "C", "m", "()", args);
            ss.after(t, "C", "m", "()", args, r, e);
            sa.before(t, "7", args);
            sa.after(t, "7", args, r, e);
        }

        // Rounds one and three forward and round two does not, hence two calls for each delegate
        // method.
        verify(d, times(2)).before(t, args);
        verify(d, times(2)).after(t, args, r, e);
        verify(d0, times(2)).before(t);
        verify(d0, times(2)).after(t, r, e);
        verify(d1, times(2)).before(t, a);
        verify(d1, times(2)).after(t, a, r, e);
        verify(d2, times(2)).before(t, a, a);
        verify(d2, times(2)).after(t, a, a, r, e);
        verify(d3, times(2)).before(t, a, a, a);
        verify(d3, times(2)).after(t, a, a, a, r, e);
        verify(d4, times(2)).before(t, a, a, a, a);
        verify(d4, times(2)).after(t, a, a, a, a, r, e);
        // The class name, method name and descriptor strings reach the static delegate unchanged.
        verify(ds, times(2)).before(t, "C", "m", "()", args);
        verify(ds, times(2)).after(t, "C", "m", "()", args, r, e);
        // The API id argument reaches the delegate unchanged.
        verify(da, times(2)).before(t, "7", args);
        verify(da, times(2)).after(t, "7", args, r, e);
    }
}
