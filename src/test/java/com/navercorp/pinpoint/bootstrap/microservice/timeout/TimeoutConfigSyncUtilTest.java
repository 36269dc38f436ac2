/*
 * Checks how TimeoutConfigSyncUtil.sync turns a TimeoutSyncConfig into per-service timeout updates
 * for this app. The config nests service, then consumer, then method, then timeout. Each sync
 * replaces the previous set of services. The app id that picks the consumer entries comes from the
 * project name set first.
 */
package com.navercorp.pinpoint.bootstrap.microservice.timeout;

import com.navercorp.pinpoint.bootstrap.microservice.MicroServiceCommonUtil;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TimeoutConfigSyncUtilTest {

    /**
     * Takes alternating method names and Long timeouts.
     */
    private static Map<String, Long> methods(Object... keyValues) {
        Map<String, Long> map = new HashMap<String, Long>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], (Long) keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Builds a Dubbo config with one service and one consumer.
     */
    private static TimeoutSyncConfig config(String serviceId, String consumer, Map<String, Long> levels) {
        Map<String, Map<String, Long>> consumers = new HashMap<String, Map<String, Long>>();
        consumers.put(consumer, levels);
        Map<String, Map<String, Map<String, Long>>> dubbo = new HashMap<String, Map<String, Map<String, Long>>>();
        dubbo.put(serviceId, consumers);
        TimeoutSyncConfig config = new TimeoutSyncConfig();
        config.setDubbo(dubbo);
        return config;
    }

    @Test
    public void mergesLevelsForThisAppAndDropsServicesLaterLeftOut() {
        MicroServiceCommonUtil.setProjectName("timeout-consumer");
        String me = MicroServiceCommonUtil.getAppId();

        // The "*" consumer applies to every app, and this app's own entry overrides sayHi with
        // 500. " bye " is trimmed. svcB only names another consumer, so it yields no update.
        TimeoutSyncConfig first = config("svcA", "*", methods("*", 3000L, "sayHi", 1000L, " bye ", 800L));
        first.getDubbo().get("svcA").put(me, methods("sayHi", 500L));
        first.getDubbo().put("svcB", config("svcB", "someone-else", methods("*", 1L)).getDubbo().get("svcB"));
        TimeoutConfigSyncUtil.sync("app1", first);

        // The "*" method becomes the key "timeout", and a named method m becomes "m.timeout".
        Map<String, Long> expected = methods("timeout", 3000L, "sayHi.timeout", 500L, "bye.timeout", 800L);
        assertEquals(expected, TimeoutConfigSyncUtil.getDubboServiceUpdate("svcA").getUpdateConfig());
        assertNull(TimeoutConfigSyncUtil.getDubboServiceUpdate("svcB"));

        // svcA is missing from this sync, so its update is dropped.
        TimeoutConfigSyncUtil.sync("app1", config("svcC", me, methods("*", 2000L)));
        assertNull(TimeoutConfigSyncUtil.getDubboServiceUpdate("svcA"));
        assertEquals(methods("timeout", 2000L), TimeoutConfigSyncUtil.getDubboServiceUpdate("svcC").getUpdateConfig());

        TimeoutConfigSyncUtil.removeDubboServiceUpdate("svcC");
        assertNull(TimeoutConfigSyncUtil.getDubboServiceUpdate("svcC"));

        // A null config clears every update.
        TimeoutConfigSyncUtil.sync("app1", config("svcD", me, methods("x", 1L)));
        TimeoutConfigSyncUtil.sync("app1", null);
        assertNull(TimeoutConfigSyncUtil.getDubboServiceUpdate("svcD"));
    }
}
