/*
 * Checks that ExpressionParser compiles a boolean condition over a method's parameters into an
 * Expression evaluated against an argument array. Parameters are named by position from the
 * MethodDescriptor's variable names and types. The grammar covers $name references, field access,
 * getter calls, string literals, comparisons, and/or logic and nested functions.
 */
package com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import org.junit.Test;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

public class ExpressionParserTest {

    /**
     * id has no getter, so $bean.id has to read the private field itself.
     */
    public static class Bean {
        private final int id;
        private final String name;

        Bean(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final ExpressionParser parser = new ExpressionParser();

    private MethodDescriptor descriptor() {
        MethodDescriptor md = mock(MethodDescriptor.class);
        // Names and types line up by position: name is a String, n an int and bean a Bean.
        when(md.getParameterVariableName()).thenReturn(new String[]{"name", "n", "bean"});
        when(md.getParameterTypes()).thenReturn(new String[]{"java.lang.String", "int", Bean.class.getName()});
        return md;
    }

    @Test
    public void evaluatesArgumentsLiteralsComparisonsLogicAndNestedFunctions() {
        Expression e = parser.parse(descriptor(),
                "$bean.id == 7 and $bean.getName() != \"y\" and startsWith(toLowerCase($name),\"ab\") == true or max($n,3) >= 100");

        // Case where every and-term holds: id 7, name x differs from y, and toLowerCase of ABc
        // gives abc, which starts with ab.
        assertTrue(e.evaluate(new Object[]{"ABc", 5, new Bean(7, "x")}));
        // With id 8 the and-chain fails, and max(5,3) = 5 is below 100, so the or-term fails too.
        assertFalse(e.evaluate(new Object[]{"ABc", 5, new Bean(8, "x")}));
        assertFalse(e.evaluate(new Object[]{"ABc", 5, new Bean(7, "y")}));
        assertFalse(e.evaluate(new Object[]{"zz", 5, new Bean(7, "x")}));
        // (a and b and c) or d
        assertTrue(e.evaluate(new Object[]{"zz", 500, new Bean(8, "y")}));
    }

    @Test
    public void nullArgumentIsUnequalToALiteral() {
        // Only the n position holds a value; name and bean are null.
        Object[] args = {null, 5, null};
        // A null argument compares unequal to the literal instead of throwing.
        assertFalse(parser.parse(descriptor(), "$name == \"x\"").evaluate(args));
        assertTrue(parser.parse(descriptor(), "$name != \"x\"").evaluate(args));
    }

    @Test
    public void emptyMatchesAllAndBadInputIsRejected() {
        // An empty condition returns the shared EMPTY_EXPRESSION instead of a newly parsed one.
        assertSame(Expression.EMPTY_EXPRESSION, parser.parse(descriptor(), ""));
        // Covers an unknown parameter, an unknown operator and a dangling and; each must throw
        // IllegalArgumentException at parse time.
        for (String bad : new String[]{"$missing == 1", "$n =~ 1", "$n == 1 and"}) {
            try {
                parser.parse(descriptor(), bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
