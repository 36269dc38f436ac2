/*
 * Checks that parseKeyValuePairs splits on '&' and on each pair's first '=', trims keys and
 * values, and gives an empty map for null.
 */
package com.navercorp.pinpoint.bootstrap.plugin.micro.service;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class MicroServiceUtilTest {

    @Test
    public void parsesKeyValuePairs() {
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("a", "1");
        expected.put("b", "x=y");
        // " a = 1 " trims to a→1; "b=x=y" splits only at the first '=', so b maps to "x=y".
        assertEquals(expected, MicroServiceUtil.parseKeyValuePairs(" a = 1 &b=x=y"));
        // a pair without '=' ends parsing, keeping what came before
        assertEquals(Collections.singletonMap("a", "1"), MicroServiceUtil.parseKeyValuePairs("a=1&b&c=3"));
        assertTrue(MicroServiceUtil.parseKeyValuePairs(null).isEmpty());
    }
}
