/*
 * Covers MockUtil.paramMatch for each rule operator, MockUtil's cookie, JSON-path and URL-pattern
 * helpers, and Utils' exception building and JSON parsing. The JSON parsing goes through a class
 * the agent's class loader supplies. The item helper fixes nameList to a and b, so each case
 * varies only the operator, condition, datum, divisor and remainder.
 */
package com.navercorp.pinpoint.bootstrap.microservice.mock;

import com.alibaba.middleware.common.fastjson.JSONArray;
import com.alibaba.middleware.common.fastjson.JSONObject;
import com.navercorp.pinpoint.bootstrap.plugin.micro.service.MicroServiceUtil;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MockUtilTest {

    /**
     * Builds one mock rule. divisor and remainder matter only to mod and the deterministic
     * division, and datum only to value comparisons.
     */
    private static SpringCloudArgumentMockItem item(String operator, String cond, String datum, int divisor, int remainder) {
        SpringCloudArgumentMockItem item = new SpringCloudArgumentMockItem();
        item.setOperator(operator);
        item.setCond(cond);
        item.setDatum(datum);
        item.setDivisor(divisor);
        item.setRemainder(remainder);
        item.setNameList(Arrays.asList("a", "b"));
        return item;
    }

    @Test
    public void paramMatchAppliesEachOperator() {
        // list matches when any given value is in nameList ("b" is). A null list never matches.
        assertTrue(MockUtil.paramMatch(item("list", null, null, 0, 0), Arrays.asList("x", "b")));
        assertFalse(MockUtil.paramMatch(item("list", null, null, 0, 0), (List<String>) null));

        // mod parses the value and compares value % divisor with remainder using cond: 7 % 3 = 1,
        // so "== 1" and "!= 2" both hold. A non-number like "seven" fails.
        assertTrue(MockUtil.paramMatch(item("mod", "==", null, 3, 1), "7"));
        assertTrue(MockUtil.paramMatch(item("mod", "!=", null, 3, 2), "7"));
        assertFalse(MockUtil.paramMatch(item("mod", "==", null, 3, 1), "seven"));
        // 13800138001 does not fit in an int but still works. Its digit sum is 25, and 25 % 3 = 1.
        // For "7.5" the test expects remainder 1, the same as for 7.
        assertTrue(MockUtil.paramMatch(item("mod", "==", null, 3, 1), "13800138001"));
        assertTrue(MockUtil.paramMatch(item("mod", "==", null, 3, 1), "7.5"));

        // With ==, rawvalue compares text, so "1.0" is not equal to "1". With >=, it compares
        // numbers, so 1.0 >= 1 holds. A non-numeric datum makes > fail.
        assertTrue(MockUtil.paramMatch(item("rawvalue", "==", "1", 0, 0), "1"));
        assertFalse(MockUtil.paramMatch(item("rawvalue", "==", "1", 0, 0), "1.0"));
        assertTrue(MockUtil.paramMatch(item("rawvalue", ">=", "1", 0, 0), "1.0"));
        assertFalse(MockUtil.paramMatch(item("rawvalue", ">", "abc", 0, 0), "9"));

        // getHash of the value taken modulo divisor must equal remainder. hash % 100 therefore
        // matches, and -1 does not for this value.
        int hash = MockUtil.getHash("user-1");
        assertTrue(MockUtil.paramMatch(item("deterministic_proportional_steaming_division", null, null, 100, hash % 100), "user-1"));
        assertFalse(MockUtil.paramMatch(item("deterministic_proportional_steaming_division", null, null, 100, -1), "user-1"));
        // regex is not handled by paramMatch, so even an identical value fails.
        assertFalse(MockUtil.paramMatch(item("regex", "==", "x", 0, 0), "x"));
    }

    @Test
    public void readsCookiesBodiesAndPatterns() {
        // Pairs are split on "; ", and each name at its first '=', so the value keeps the later
        // '=' ("b=c"). A missing name gives null.
        assertEquals("b=c", MockUtil.parseCookie("x=1; a=b=c", "a"));
        assertNull(MockUtil.parseCookie("x=1", "a"));

        JSONObject body = JSONObject.parseObject("{\"a\":{\"b\":[{\"c\":\"v\"},[5,6]]}}");
        // Leading and trailing dots are ignored. [n] indexes arrays and can be chained ([1][1]),
        // and numbers come back as text ("6"). An index with a leading zero, or a missing key,
        // gives null.
        assertEquals("v", MockUtil.getBodyValueByIndicator(body, ".a.b[0].c."));
        assertEquals("6", MockUtil.getBodyValueByIndicator(body, "a.b[1][1]"));
        assertNull(MockUtil.getBodyValueByIndicator(body, "a.b[01]"));
        assertNull(MockUtil.getBodyValueByIndicator(body, "a.x.c"));

        HashSet<String> patterns = new HashSet<String>(Arrays.asList("/users/**", "/users/{id}", "/orders"));
        assertEquals("/users/{id}", MockUtil.getBestMatchingPattern(patterns, "/users/7"));
        assertEquals("/orders", MockUtil.getBestMatchingPattern(patterns, "/orders/"));
        assertNull(MockUtil.getBestMatchingPattern(patterns, "/items"));
    }

    @Test
    public void utilsBuildExceptionsAndParseThroughTheJsonClassFoundByReflection() throws Exception {
        // getException loads the named class and passes the message. An unknown class gives a
        // RuntimeException with the same message.
        Exception known = Utils.getException(IllegalStateException.class.getName(), "m");
        assertEquals(IllegalStateException.class, known.getClass());
        assertEquals("m", known.getMessage());
        Exception unknown = Utils.getException("no.such.BizException", "m2");
        assertEquals(RuntimeException.class, unknown.getClass());
        assertEquals("m2", unknown.getMessage());

        // Utils looks up the JSON class through this class loader, so it must be set first. It is
        // cleared in finally so later tests see none.
        MicroServiceUtil.pingpointClassLoader.set(MockUtilTest.class.getClassLoader());
        try {
            PLogger logger = PLoggerFactory.getLogger(MockUtilTest.class);
            // The CR/LF inside "li\r\nst" is expected to vanish, so line breaks are stripped from
            // the text before parsing.
            SpringCloudArgumentMockItem bean = Utils.parseObjectUsingClass(
                    "{\"operator\":\"li\r\nst\",\"nameList\":[\"a\"],\"divisor\":3}", SpringCloudArgumentMockItem.class, logger);
            assertEquals("list", bean.getOperator());
            assertEquals(3, bean.getDivisor());
            Map<?, ?> map = (Map<?, ?>) Utils.parseObjectUsingType("{\"k\":\"v\"}", Map.class, logger);
            assertEquals("v", map.get("k"));
            // A newline between tokens still parses. Malformed text returns null instead of
            // throwing.
            assertEquals(Arrays.asList(1, 2), ((JSONArray) Utils.parse("[1,\n2]", logger)));
            assertNull(Utils.parse("{bad", logger));
        } finally {
            MicroServiceUtil.pingpointClassLoader.set(null);
        }
    }
}
