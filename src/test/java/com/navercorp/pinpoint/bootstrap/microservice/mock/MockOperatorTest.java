/*
 * Checks how MockOperator fills ${...} placeholders in mock HTTP and Dubbo payloads. The
 * placeholders take caller variables, sys.* function results, and values that VariableOperator
 * stores from variable definitions and from output JSON. Plain variables, functions and output
 * paths each get their own test method.
 */
package com.navercorp.pinpoint.bootstrap.microservice.mock;

import com.alibaba.middleware.common.fastjson.JSONObject;
import org.junit.Test;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MockOperatorTest {

    @Test
    public void expandsVariablesOfEachKind() {
        // An object variable is expected to come out as escaped JSON text, not as a nested object.
        JSONObject obj = new JSONObject();
        obj.put("a", 1);
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("name", "bob");
        vars.put("n", 5);
        vars.put("o", obj);

        // A string variable inside quotes is replaced by its raw text, and the quotes stay.
        assertEquals("{\"user\":\"bob\"}", new MockOperator().dealHttp("{\"user\":\"${name}\"}", vars));
        // Number: only the quoted placeholder turns into a bare number.
        assertEquals("{\"n\":5,\"m\":${n}}", new MockOperator().dealDubbo("{\"n\":\"${n}\",\"m\":${n}}", vars));
        // The object {"a":1} is written as the quoted string "{\"a\":1}". The variable x is not in
        // the map, so ${x} is left untouched.
        assertEquals("{\"o\":\"{\\\"a\\\":1}\",\"x\":\"${x}\"}",
                new MockOperator().dealHttp("{\"o\":\"${o}\",\"x\":\"${x}\"}", vars));
    }

    @Test
    public void evaluatesSystemFunctions() {
        Map<String, Object> none = new HashMap<String, Object>();
        MockOperator op = new MockOperator();
        // substring("abcdef",1,3) gives "bc", so the end index is exclusive. regexSelect with \d+
        // and 2 gives "22", the second of the matches "1", "22" and "333", so the index counts
        // from 1.
        assertEquals("bc|AB|22", op.dealHttp("${sys.substring(\"abcdef\",1,3)}|${sys.upperCase(\"ab\")}"
                + "|${sys.regexSelect(\"a1b22c333\",\\d+,2)}", none));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), op.dealHttp("${sys.time(\"yyyy\")}", none));
        // timestamp() yields milliseconds, and the chained .divide(1000) turns them into seconds.
        // The check allows 2 seconds of drift.
        long seconds = Long.parseLong(op.dealHttp("${sys.timestamp().divide(1000)}", none));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) <= 2);
        // The empty first argument, unit d and offset -1 give a time one day back. The tolerance
        // of 3,700,000 ms is just over one hour.
        long yesterday = Long.parseLong(op.dealHttp("${sys.timestamp(,d,-1)}", none));
        assertTrue(Math.abs(System.currentTimeMillis() - 86400000L - yesterday) < 3700000L);
        int r = Integer.parseInt(op.dealHttp("${sys.random(1,3)}", none));
        assertTrue(r >= 1 && r <= 3);
        // The uuid is expected as 32 lowercase hex digits with no dashes.
        assertTrue(op.dealHttp("${sys.uuid()}", none).matches("[0-9a-f]{32}"));
        // 7 / 2 comes back with two decimals. The comma is swapped so the check also holds where
        // the default locale writes a decimal comma.
        assertEquals("3.50", MockOperator.FunctionOperator.divide("7", "2").replace(',', '.'));
        // An unknown function leaves the placeholder as written.
        assertEquals("${sys.nope(1)}", op.dealHttp("${sys.nope(1)}", none));
    }

    @Test
    public void variablesExpandLaterOnesAndReadOutputPaths() {
        // Definitions are read in array order, so b can use a, which is defined before it.
        // Capitalised "Name"/"Value" keys are accepted, and an unquoted function argument (y)
        // works.
        MockOperator.VariableOperator vo = new MockOperator.VariableOperator();
        vo.putJSONArrayVariable("[{\"name\":\"a\",\"value\":\"x\"},{\"Name\":\"b\",\"Value\":\"${a}-${sys.upperCase(y)}\"}]");
        assertEquals("x-Y", vo.getValue("b"));

        // The path data.items[1].id picks the second item of the response body, so id is stored as
        // the text "2".
        vo.putOutputVariable("[{\"name\":\"id\",\"value\":\"${data.items[1].id}\"}]",
                "{\"data\":{\"items\":[{\"id\":1},{\"id\":2}]}}");
        assertEquals("2", vo.getValue("id"));
        // requestDeal expands stored variables in request text.
        assertEquals("id=2", vo.requestDeal("id=${id}"));

        JSONObject parent = JSONObject.parseObject("{\"a\":{\"b\":[7,8]}}");
        // getSubObject returns the raw JSON value (a Number), not text. Here a.b[1] is 8.
        assertEquals(8, ((Number) MockOperator.VariableOperator.getSubObject(parent, "a.b[1]")).intValue());
    }
}
