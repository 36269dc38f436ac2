/*
 * Tests the id helpers in CommonConstants. It also checks that DynamicExecute.execute passes the
 * same status object to each registered invoker in registration order, with a null registration
 * causing no call and no failure.
 */
package com.navercorp.pinpoint.bootstrap.microservice.dynamic;

import com.navercorp.pinpoint.bootstrap.microservice.common.CommonConstants;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;

public class DynamicExecuteTest {

    @Test
    public void ruleIdsAndStatusReachesEveryInvokerInOrder() {
        // '@' becomes '-' after the common prefix. A null middle argument leaves an empty part
        // between the colons, while a null service name gives null.
        assertEquals("micro.service.common.app-cn", CommonConstants.getCommonDataId("app@cn"));
        assertEquals("svc::g", CommonConstants.getServiceId("svc", null, "g"));
        assertNull(CommonConstants.getServiceId(null, "1", "g"));

        DynamicStatus status = mock(DynamicStatus.class);
        final List<String> calls = new ArrayList<String>();
        DynamicExecute.addDynamicStatusInvoker(s -> calls.add("first " + (s == status)));
        DynamicExecute.addDynamicStatusInvoker(null);
        DynamicExecute.addDynamicStatusInvoker(s -> calls.add("second " + (s == status)));
        DynamicExecute.execute(status);
        assertEquals(Arrays.asList("first true", "second true"), calls);
    }
}
