/*
 * Checks ShutDownContext's request counter and shutdown flag. It checks that updateConfig copies
 * into MicroServiceConfig only the fields a ShutDownConfig had set, and that addresses in
 * ShutdownRemoteAddressCollector stop needing a wait after the expire time. Static config values
 * are saved first and restored, so later tests see the start-up values.
 */
package com.navercorp.pinpoint.bootstrap.microservice.shutdown;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceConfig;
import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShutDownContextTest {

    /**
     * Writes a static MicroServiceConfig field by reflection and returns its old value so the
     * caller can restore it.
     */
    static Object setConfig(String name, Object value) throws Exception {
        Field field = MicroServiceConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    @Test
    public void countsRequestsFlagsShutdownAndAppliesOnlySetConfigValues() {
        int before = ShutDownContext.getRequestCount();
        // Increment and decrement return the new count, so the count goes to before + 1 and back.
        assertEquals(before + 1, ShutDownContext.incrementAndGetRequestCount());
        assertEquals(before, ShutDownContext.decrementAndGetRequestCount());
        ShutDownContext.setShutDown(true);
        assertTrue(ShutDownContext.isShutDown());
        // Reset so later tests don't run in shutdown mode.
        ShutDownContext.setShutDown(false);

        int space = MicroServiceConfig.getRequestSpaceWaittime();
        boolean autoWait = MicroServiceConfig.isAutoWait();
        int delta = MicroServiceConfig.getWaitTimeDelta();
        int sleep = MicroServiceConfig.getShutDownWaitTime();
        // Only the sleep time is set, so the other three settings must keep their values.
        ShutDownConfig config = new ShutDownConfig();
        config.setSleepTime(7);
        ShutDownContext.updateConfig(config);
        assertEquals(7, MicroServiceConfig.getShutDownWaitTime());
        assertEquals(space, MicroServiceConfig.getRequestSpaceWaittime());
        assertEquals(autoWait, MicroServiceConfig.isAutoWait());
        assertEquals(delta, MicroServiceConfig.getWaitTimeDelta());

        // false and 0 still apply when set explicitly, so an unset field differs from a zero
        // value. The sleep time stays 7 from the earlier update.
        config = new ShutDownConfig();
        config.setAutoWait(!autoWait);
        config.setWaitTimeDelta(0);
        config.setRequestSpaceWaitTime(0);
        ShutDownContext.updateConfig(config);
        assertEquals(7, MicroServiceConfig.getShutDownWaitTime());
        assertEquals(!autoWait, MicroServiceConfig.isAutoWait());
        assertEquals(0, MicroServiceConfig.getWaitTimeDelta());
        assertEquals(0, MicroServiceConfig.getRequestSpaceWaittime());

        MicroServiceConfig.setShutDownWaitTime(sleep);
        MicroServiceConfig.setAutoWait(autoWait);
        MicroServiceConfig.setWaitTimeDelta(delta);
        MicroServiceConfig.setRequestSpaceWaittime(space);
    }

    @Test
    public void remoteAddressesExpire() throws Exception {
        ShutDownContext.getRequestCount();
        // A just-added address makes shutdown wait.
        ShutdownRemoteAddressCollector.addRemoteAddress("10.0.0.1:8080");
        assertTrue(ShutdownRemoteAddressCollector.needWaitForRemoteAddressEmpty());
        // The agent sets the expire time at start-up (profiler.micro.service.shutdown.remote.address.expire.time).
        Object old = setConfig("REMOTE_ADDRESS_EXPIRE_TIME", 20);
        try {
            Thread.sleep(50);
            assertFalse(ShutdownRemoteAddressCollector.needWaitForRemoteAddressEmpty());
        } finally {
            // Restore so later tests use the start-up expire time.
            setConfig("REMOTE_ADDRESS_EXPIRE_TIME", old);
        }
    }
}
