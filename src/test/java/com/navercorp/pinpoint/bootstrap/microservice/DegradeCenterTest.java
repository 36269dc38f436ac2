/*
 * Tests the static degrade switches. Each switch is off without a context and stays off until the
 * context's master enable flag is set. After that, a switch follows its own flag or the
 * degrade-all-MSE flag. Registered callbacks receive the current context on invoke. tearDown
 * clears the static context so later tests start without one.
 */
package com.navercorp.pinpoint.bootstrap.microservice;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DegradeCenterTest {

    @After
    public void tearDown() {
        DegradeCenter.setDegradeContext(null);
    }

    @Test
    public void switchesFollowMasterAllAndOwnFlagsAndCallbacksSeeTheContext() {
        assertFalse(DegradeCenter.degradeAuth());
        DegradeContext context = new DegradeContext();
        context.setDegradeAuth(true);
        context.setEnableTimeout(true);
        DegradeCenter.setDegradeContext(context);
        assertFalse(DegradeCenter.degradeAuth());

        // The context is read live, so setting enable after it was registered changes the switches
        // at once.
        context.setEnable(true);
        assertTrue(DegradeCenter.degradeAuth());
        assertTrue(DegradeCenter.degradeTimeout());
        assertFalse(DegradeCenter.degradeMock());
        assertFalse(DegradeCenter.degradeMSE());

        // Mock and MSE switches turn on through the all-MSE flag, while the state router switch is
        // expected to stay off.
        context.setDegradeAllMSEFeature(true);
        assertTrue(DegradeCenter.degradeMock());
        assertTrue(DegradeCenter.degradeMSE());
        assertFalse(DegradeCenter.degradeStateRouter());

        final List<DegradeContext> seen = new ArrayList<DegradeContext>();
        DegradeCenter.addDegrade(seen::add);
        DegradeCenter.invoke();
        assertEquals(Collections.singletonList(context), seen);
    }
}
