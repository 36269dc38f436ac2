/*
 * Turns an expression string into an Expression for a given method. The string is first split on
 * spaces outside quotes and brackets, then walked with a cursor kept in ParseContext. Each step
 * reads an operand-operator-operand triple into a Condition, or, on AND or OR, pops the previous
 * condition and joins it with the next triple. Formal parameter names from the method descriptor
 * are mapped to positions so argument references resolve at parse time. Any failure is rethrown as
 * IllegalArgumentException naming the expression.
 */
package com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr;

import com.navercorp.pinpoint.bootstrap.context.MethodDescriptor;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr.Expression.AndOperator;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr.Expression.Condition;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr.Expression.ConditionOperand;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr.Expression.IOperand;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr.Expression.IOperator;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr.Expression.OrOperator;
import com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr.ParseContext.FormalArg;
import com.navercorp.pinpoint.common.arms.logging.PLogger;
import com.navercorp.pinpoint.common.arms.logging.PLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionParser {
    /**
     * Operator instances are shared by all parses; the trimmed token must match a key exactly, so
     * === or => is rejected as unknown.
     */
    private static final Map<String, IOperator<?>> OPERATORS = new HashMap<String, IOperator<?>>() {
        private static final long serialVersionUID = 1L;
        {
            this.put("==", new Expression.EqOperator());
            this.put("!=", new Expression.NotEqOperator());

            this.put("<", new Expression.LtOperator());
            this.put("<=", new Expression.LtEqOperator());
            this.put(">", new Expression.GtOperator());
            this.put(">=", new Expression.GtEqOperator());
        }
    };

    private final PLogger logger = PLoggerFactory.getLogger(getClass());

    public ExpressionParser() {

    }

    public final Expression parse(MethodDescriptor methodDescriptor, String expressionStr) {
        return parse(methodDescriptor, expressionStr, getClass().getClassLoader());
    }

    /**
     * Null or empty input yields the shared empty expression, which matches every call.
     */
    public final Expression parse(MethodDescriptor methodDescriptor, String expressionStr, ClassLoader classLoader) {
        if (expressionStr == null || expressionStr.isEmpty()) {
            return Expression.EMPTY_EXPRESSION;
        }

        try {
            String[] expressionParts = split(expressionStr);
            Expression expression = new Expression();
            Map<String, FormalArg> argName2Index = mapArgs(methodDescriptor);

            ParseContext ctx = new ParseContext(methodDescriptor, expressionStr, expressionParts, expression, argName2Index, classLoader);
            ctx.index = 0;
            // For $a == 1 or $b == 2, split gives 7 parts. At index 0 createCondition reads parts
            // 0 to 2 and leaves index at 2. The loop moves to 3, finds or, pops that condition and
            // reads parts 4 to 6, leaving index at 6 and then 7, which ends the loop with one
            // combined condition. Triples with no AND/OR between them are added separately and
            // joined by AND in evaluate.
            while (ctx.index < expressionParts.length) {
                Condition<?> condition = null;
                if (ctx.index != 0) {
                    condition = attemptInterConditionParsing(ctx);
                }
                if (condition == null) {
                    condition = createCondition(ctx);
                }
                expression.add(condition);
                ctx.index++;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("successfully parsed exception: " + expression);
            }
            return expression;
        } catch (Throwable t) {
            throw new IllegalArgumentException("syntax error in expression " + expressionStr, t);
        }
    }

    /**
     * Maps each parameter name to its declared type and position; a repeated name keeps the last
     * position.
     */
    private final Map<String, FormalArg> mapArgs(MethodDescriptor methodDescriptor) {
        Map<String, FormalArg> response = new HashMap<String, FormalArg>();
        String[] formalArgsNames = methodDescriptor.getParameterVariableName();
        String[] formalArgsTypes = methodDescriptor.getParameterTypes();
        for (int i = 0; i < formalArgsNames.length; i++) {
            String formalArgName = formalArgsNames[i];
            response.put(formalArgName, new FormalArg(formalArgsTypes[i], i));
        }

        return response;
    }

    /**
     * Combines only when the current part is or/and in any case; otherwise it returns null and the
     * caller treats the part as the start of a new triple. Combining runs left to right: a or b
     * and c becomes (a or b) and c.
     */
    private final Condition attemptInterConditionParsing(ParseContext ctx) throws Throwable {
        String part = ctx.expressionParts[ctx.index].trim().toLowerCase();
        if (!part.equals("or") && !part.equals("and")) {
            return null;
        }

        Condition condition = new Condition();
        condition.left = new ConditionOperand(ctx.expression.popTail());
        condition.operator = part.equals("or") ? new OrOperator() : new AndOperator();

        ctx.index++;
        condition.right = new ConditionOperand(createCondition(ctx));
        return condition;
    }

    private final Condition createCondition(ParseContext ctx) throws Throwable {
        // Requires three parts from the cursor, so a trailing $a == with nothing after it fails
        // here.
        if (ctx.index + 2 >= ctx.expressionParts.length) {
            throw new IllegalArgumentException("syntax error in expression: " + ctx.expressionStr + " not brokendown in to 3s");
        }

        Condition condition = parseCondition(ctx.expressionParts[ctx.index], ctx.expressionParts[ctx.index + 1], ctx.expressionParts[ctx.index + 2], ctx);
        // Leaves the cursor on the right operand; the caller's increment moves past it.
        ctx.index += 2;
        return condition;
    }

    private Condition<?> parseCondition(String leftOperandStr, String operatorStr, String rightOperandStr, ParseContext ctx) throws Throwable {
        // The operator is looked up first because it parses the operands; every registered
        // operator extends Expression.Operator, so both sides go through the same parseOperand.
        IOperator<?> operator = OPERATORS.get(operatorStr.trim());
        if (operator == null) {
            throw new IllegalArgumentException("unknown operator: " + operatorStr);
        }

        IOperand<?, ?> leftOperand = operator.parseOperand(leftOperandStr, ctx);
        IOperand<?, ?> rightOperand = operator.parseOperand(rightOperandStr, ctx);

        return new Condition(leftOperand, operator, rightOperand);
    }

    /**
     * max($a, $b) >= 200 and $c == "x y" yields max($a, $b), >=, 200, and, $c, ==, "x y": spaces
     * inside brackets or quotes stay in the token, and the quotes are kept for the operand parser.
     */
    private final String[] split(String s) {
        char[] sArr = s.toCharArray();
        List<String> response = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();

        boolean inBrackets = false;
        boolean inQuotes = false;
        for (int i = 0; i < sArr.length; i++) {
            char chr = sArr[i];
            if ((chr == '[' || chr == '(') && !inQuotes) {
                inBrackets = true;
            } else if (chr == '\"') {
                inQuotes = !inQuotes;
            } else if ((chr == ']' || chr == ')') && !inQuotes) {
                inBrackets = false;
            }

            if (!inQuotes && !inBrackets && chr == ' ' && builder.length() > 0) {
                response.add(builder.toString());
                builder.setLength(0);
            } else {
                builder.append(chr);
            }
        }

        if (builder.length() > 0) {
            response.add(builder.toString());
        }

        return response.toArray(new String[response.size()]);
    }
}
