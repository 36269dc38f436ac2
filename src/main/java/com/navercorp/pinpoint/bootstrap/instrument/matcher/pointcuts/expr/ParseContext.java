/*
 * Carries the state shared by one parse: the method descriptor, the expression text and its split
 * parts, the cursor index the parser advances, the Expression being built, the parameter name map
 * and a class loader. Fields are package-visible and changed in place by ExpressionParser.
 */
package com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;

import java.util.Map;

public class ParseContext {
    MethodDescriptor methodDescriptor;

    String expressionStr;
    String[] expressionParts;
    /**
     * Cursor into expressionParts; each parsing step leaves it on the last part consumed.
     */
    int index;
    Expression expression;

    Map<String, FormalArg> formalArgName2index;
    ClassLoader classLoader;

    public ParseContext(
        MethodDescriptor methodDescriptor,
        String expressionStr,
        String[] expressionParts,
        Expression expression,
        Map<String, FormalArg> formalArgName2index,
        ClassLoader classLoader
    ) {

        this.methodDescriptor = methodDescriptor;
        this.expressionStr = expressionStr;
        this.expressionParts = expressionParts;
        this.expression = expression;
        this.formalArgName2index = formalArgName2index;
        this.classLoader = classLoader;
    }

    /**
     * Declared type name and zero-based position of one formal parameter; the position indexes the
     * runtime argument array.
     */
    public static class FormalArg {
        private int index;
        private String type;

        public FormalArg(String type, int index) {
            this.index = index;
            this.type = type;
        }

        public final String getType() {
            return type;
        }

        public final int getIndex() {
            return index;
        }
    }
}
