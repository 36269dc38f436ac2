/*
 * Holds a parsed argument-matching expression as a list of conditions and evaluates it against a
 * method call's argument array, returning true only when every condition holds. Each Condition
 * pairs two operands with an operator. An operand is a literal, an argument reference, an array, a
 * function call or a nested condition, and each one gets its value from the args array only at
 * evaluation time. Operators also parse their own operands, so the parser picks the operator first
 * and then hands each operand string to it. Functions are kept as registered templates and copied
 * together with their arguments for each call site.
 */
package com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr;

import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * syntax: operand operator operand ((AND|OR) operand operator operand) ...
 * Arguments: $name, where name is a formal argument of the method
 *  
 * Functions:
 *   max(a, b)
 *   startsWith(str, prefix)
 *   toLowerCase(str)
 *   
 * Operators:
 *   == (equals)
 *   != (not equals)
 *   <, <=, >, >=
 * 
 * Logical Operators
 *   AND
 *   OR
 *   combine the preceding condition with the following one, from left to right
 *   
 *   e.g. max($a,$b) >= 200 and $c == "x"
 */

public class Expression {
    /**
     * Shared instance with no conditions, so evaluate returns true for any arguments; the parser
     * returns it for a null or empty expression string.
     */
    public final static Expression EMPTY_EXPRESSION = new Expression();

    /**
     * Matches only commas followed by an even number of double quotes up to the end, that is,
     * commas outside quoted strings, and not followed by a ')' before any '(' or quote, that is,
     * commas outside a nested call. So "a,b", $c and max($a,$b), $c each split into two items.
     */
    private static final Pattern PARTS_SPLITTER = Pattern.compile(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)(?![^(\"]*\\))");

    /**
     * Top-level conditions, joined by AND in evaluate; when the parser meets AND or OR it replaces
     * the last entry through popTail.
     */
    private List<Condition<?>> conditions = new ArrayList<Condition<?>>();

    public void add(Condition<?> condition) {
        this.conditions.add(condition);
    }

    /**
     * Stops at the first false condition, so later conditions are not evaluated; with no
     * conditions the result is true.
     */
    public final boolean evaluate(Object[] args) {
        for (Condition<?> condition : conditions) {
            if (!condition.evaluate(args)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Removes and returns the last condition, or null if there is none; the parser uses it to take
     * the left side of an AND/OR so the combined condition takes its place.
     */
    public Condition<?> popTail() {
        if (conditions.isEmpty()) {
            return null;
        }

        return this.conditions.remove(conditions.size() - 1);
    }

    public String toString() {
        return "conditions: " + conditions;
    }

    public static abstract class Operator<T> implements IOperator<T> {
        /**
         * Chooses the operand kind from the trimmed text: '$' means an argument reference, '[' an
         * array literal, a registered function name followed by '(' a function call, and anything
         * else a quoted string, a boolean or a number literal. An empty operand string fails on
         * charAt(0).
         */
        public final IOperand<T, T> parseOperand(String operand, ParseContext ctx) throws Throwable {
            // cleanup whitespace
            operand = operand.trim();
            IOperand<T, T> result = null;
            if (operand.charAt(0) == '$') {
                return newArgValueOperand(operand, ctx);
            } else if (operand.charAt(0) == '[') {
                return (IOperand<T, T>) new ArrayOperand(parseArray(operand, ctx));
            } else if ((result = parseFunction(operand, ctx)) != null) {
                return result;
            }

            return parseOperandInner(operand, ctx);
        }

        /**
         * Returns null rather than failing when there is no '(' or the name before it is not a
         * registered function, so parseOperand falls back to literal parsing. The name is
         * lowercased to match the lowercased keys in FUNCTIONS, so StartsWith( and startswith(
         * find the same template.
         */
        private final IOperand<T, T> parseFunction(String operand, ParseContext ctx) throws Throwable {
            int indexOfOpenParenthesis = operand.indexOf('(');
            if (indexOfOpenParenthesis == -1) {
                return null;
            }

            String functionName = operand.substring(0, indexOfOpenParenthesis).toLowerCase();
            // look up the function template by name
            IFunction<T, Object> functionTemplate = (IFunction) FUNCTIONS.get(functionName);
            if (functionTemplate == null) {
                return null;
            }

            // lastIndexOf keeps nested calls whole: in max(max($a,$b),$c) the argument text is
            // max($a,$b),$c, which PARTS_SPLITTER splits into exactly two items.
            int indexOfCloseParenthesis = operand.lastIndexOf(')');
            if (indexOfCloseParenthesis == -1) {
                throw new IllegalArgumentException("Syntax error in function operand " + operand + ": no closing parenthesis");
            }

            String[] rawArgs = PARTS_SPLITTER.split(operand.substring(indexOfOpenParenthesis + 1, indexOfCloseParenthesis));
            IOperand<T, T>[] args = new IOperand[rawArgs.length];
            for (int i = 0; i < args.length; i++) {
                String item = rawArgs[i].trim();
                // Each argument is parsed recursively, so an argument may itself be an argument
                // reference, a literal, an array or a function call.
                args[i] = parseOperand(item, ctx);
            }

            IFunction<T, Object> function = null;
            try {
                // Copies the shared template with these arguments; the template in FUNCTIONS keeps
                // no arguments, so each call site gets its own function object. A wrong argument
                // count makes setArgs throw IllegalArgumentException.
                function = functionTemplate.clone(args);
            } catch (CloneNotSupportedException e) {
                // ignore
            }
            return (IOperand<T, T>) function;
        }

        /**
         * Strips the first and last characters as the brackets, then splits on top-level commas
         * and parses each item as an operand: [1, "a", $x] yields a number, a string and an
         * argument operand.
         */
        private final IOperand<T, T>[] parseArray(String arrStr, ParseContext ctx) throws Throwable {
            String[] arr = PARTS_SPLITTER.split(arrStr.substring(1, arrStr.length() - 1));
            IOperand<T, T>[] response = new IOperand[arr.length];
            for (int i = 0; i < arr.length; i++) {
                String item = arr[i].trim();
                response[i] = parseOperand(item, ctx);
            }
            return response;
        }

        /**
         * variableName drops the leading '$' and, for dotted text, keeps only the part before the
         * first dot: for $req.id, indexOfDot is 4 in the original text, so "req.id" is cut at 3 to
         * "req". The whole dotted text goes to ComplexOperand with the argument's position and
         * declared type.
         */
        private Operand<T, T> newArgValueOperand(String operand, ParseContext ctx) {
            String variableName = operand.substring(1);
            int indexOfDot = operand.indexOf(".");
            if (indexOfDot != -1) {
                variableName = variableName.substring(0, indexOfDot - 1);
            }

            // Unknown names fail at parse time, not at evaluation.
            ParseContext.FormalArg arg = ctx.formalArgName2index.get(variableName);
            if (arg == null) {
                throw new IllegalArgumentException("Cannot find formal argument " + operand + " in method " + ctx.methodDescriptor);
            }

            if (operand.indexOf(".") != -1) {
                return new ComplexOperand<T, T>(arg.getIndex(), operand, arg.getType(), ctx);
            }
            return new ArgumentValueOperand<T, T>(arg.getIndex(), operand);
        }

        protected Operand parseOperandInner(String operand, ParseContext ctx) throws Throwable {
            // A leading quote marks a quoted string: the first and last characters are removed, so
            // "abc" becomes abc, held as a plain String value.
            if (operand.charAt(0) == '"') {
                operand = operand.substring(1, operand.length() - 1);
                return new Operand<>(operand);
            }
            if (operand.equals("true") || operand.equals("false")) {
                return new BooleanOperand(Boolean.parseBoolean(operand));
            } else {
                // The root locale reads '.' as the decimal separator whatever the default locale.
                // Whole numbers come back as Long and others as Double. Text that does not start
                // with a number throws ParseException.
                return new NumberOperand(NumberFormat.getInstance(Locale.ROOT).parse(operand));
            }
        }

        public final String toString() {
            return "[" + getClass().getSimpleName() + "]";
        };
    }

    public static class EqOperator extends Operator<Object> {

        @Override
        public boolean evaluate(IOperand<Object, Object> left, IOperand<Object, Object> right, Object[] args) {
            // Both operand values are computed on each call from the runtime arguments.
            Object leftVal = left.val(args);
            Object rightVal = right.val(args);
            // Null equals only null; this also keeps the checks below from running on a null
            // value.
            if (leftVal == null || rightVal == null) {
                return leftVal == rightVal;
            }

            if (leftVal.getClass().isArray() && rightVal.getClass().isArray()) {
                return arraysEqual(leftVal, rightVal);
            }

            // Numbers are compared by double value so boxed types need not match: an Integer
            // argument 200 equals the literal 200, which NumberFormat parsed as a Long, because
            // both become 200.0, while Integer.equals(Long) would be false.
            if (leftVal instanceof Number && rightVal instanceof Number) {
                return ((Number) leftVal).doubleValue() == ((Number) rightVal).doubleValue();
            }

            return leftVal.equals(rightVal);
        }

        /**
         * Compares element by element through java.lang.reflect.Array, so a primitive int[]
         * argument can equal an ArrayOperand's Object[]: int[]{1,2} boxes to Integer 1 and 2,
         * which match Long 1 and 2 by double value.
         */
        private final boolean arraysEqual(Object left, Object right) {
            int leftLength = Array.getLength(left);
            int rightLength = Array.getLength(right);

            if (leftLength != rightLength) {
                return false;
            }

            for (int i = 0; i < leftLength; i++) {
                Object leftItem = Array.get(left, i);
                Object rightItem = Array.get(right, i);

                // Exactly one null element means unequal; two nulls count as equal and skip the
                // checks below.
                if ((leftItem == null && rightItem != null) || (rightItem == null && leftItem != null)) {
                    return false;
                }

                if (leftItem != null || rightItem != null) {
                    if (leftItem instanceof Number && rightItem instanceof Number) {
                        if (((Number) leftItem).doubleValue() != ((Number) rightItem).doubleValue()) {
                            return false;
                        }
                    } else if (!leftItem.equals(rightItem)) {
                        return false;
                    }
                }
            }

            return true;
        }
    };

    /**
     * Inverts EqOperator's result, keeping its null, array and number rules.
     */
    public static class NotEqOperator extends EqOperator {
        public final boolean evaluate(IOperand<Object, Object> left, IOperand<Object, Object> right, Object[] args) {
            return !super.evaluate(left, right, args);
        };
    };

    /**
     * Both operands must yield Number values and are compared by double value; a null or
     * non-number value throws at evaluation instead of returning false.
     */
    public static final class LtOperator extends Operator<Number> {
        @Override
        public final boolean evaluate(IOperand<Number, Number> left, IOperand<Number, Number> right, Object[] args) {
            return left.val(args).doubleValue() < right.val(args).doubleValue();
        }
    };

    public static final class LtEqOperator extends Operator<Number> {
        @Override
        public final boolean evaluate(IOperand<Number, Number> left, IOperand<Number, Number> right, Object[] args) {
            return left.val(args).doubleValue() <= right.val(args).doubleValue();
        }
    };

    public static final class GtOperator extends Operator<Number> {
        @Override
        public final boolean evaluate(IOperand<Number, Number> left, IOperand<Number, Number> right, Object[] args) {
            return left.val(args).doubleValue() > right.val(args).doubleValue();
        }
    };

    public static final class GtEqOperator extends Operator<Number> {
        @Override
        public final boolean evaluate(IOperand<Number, Number> left, IOperand<Number, Number> right, Object[] args) {
            return left.val(args).doubleValue() >= right.val(args).doubleValue();
        }
    };

    /**
     * Combines two ConditionOperands built directly by the parser; its operands never come from
     * text, so parseOperand refuses. || skips the right condition when the left is true.
     */
    public static final class OrOperator implements IOperator<Boolean> {
        @Override
        public final Operand<Boolean, Boolean> parseOperand(String operand, ParseContext ctx) throws Throwable {
            throw new UnsupportedOperationException();
        };

        public final boolean evaluate(IOperand<Boolean, Boolean> left, IOperand<Boolean, Boolean> right, Object[] args) {
            return left.val(args) || right.val(args);
        };

        public final String toString() {
            return "[" + getClass().getSimpleName() + "]";
        };
    }

    /**
     * Same as OrOperator but with &&, so the right condition is skipped when the left is false.
     */
    public static final class AndOperator implements IOperator<Boolean> {
        @Override
        public final Operand<Boolean, Boolean> parseOperand(String operand, ParseContext ctx) throws Throwable {
            throw new UnsupportedOperationException();
        };

        public final boolean evaluate(IOperand<Boolean, Boolean> left, IOperand<Boolean, Boolean> right, Object[] args) {
            return left.val(args) && right.val(args);
        };

        public final String toString() {
            return "[" + getClass().getSimpleName() + "]";
        };
    }

    public static interface IOperand<IN, OUT> {
        public OUT val(Object[] args);
    }

    public static class StringOperand extends Operand<String, String> {
        public StringOperand(String str) {
            super(str);
        }
    }

    public static class NumberOperand extends Operand<Number, Number> {
        public NumberOperand(Number number) {
            super(number);
        }
    }

    public static class BooleanOperand extends Operand<Boolean, Boolean> {
        public BooleanOperand(Boolean val) {
            super(val);
        }
    }

    /**
     * Holds the element operands and evaluates each into a new Object[] on every call, so elements
     * that reference arguments reflect the current call.
     */
    public static class ArrayOperand extends Operand<IOperand[], Object[]> {
        public ArrayOperand(IOperand[] arr) {
            super(arr);
        }

        @Override
        public final Object[] val(Object[] args) {
            Object[] response = new Object[this.val.length];
            for (int i = 0; i < response.length; i++) {
                response[i] = val[i].val(args);
            }

            return response;
        };

        public final String toString() {
            return "ArrayOperand: " + Arrays.toString(val);
        }

    }

    /**
     * Lets a whole Condition act as an operand, which is how AND and OR nest conditions built
     * earlier.
     */
    public static class ConditionOperand implements IOperand<Condition<?>, Boolean> {
        private Condition<?> condition;

        public ConditionOperand(Condition<?> condition) {
            this.condition = condition;
        }

        @Override
        public final Boolean val(Object[] args) {
            return condition.evaluate(args);
        }

        public final String toString() {
            return "conditionOperand: " + condition;
        }
    }

    /**
     * Base for literal operands: val returns the stored value through convert, which by default is
     * an unchecked cast and does no type conversion.
     */
    public static class Operand<IN, OUT> implements IOperand<IN, OUT> {
        protected IN val;

        public Operand(IN val) {
            this.val = val;
        }

        @Override
        public OUT val(Object[] args) {
            return convert(val);
        }

        protected OUT convert(IN in) {
            return (OUT) in;
        }

        public String toString() {
            return val.toString();
        }
    }

    /**
     * Keeps the operand text only for toString; val returns the runtime argument at the formal
     * parameter position found at parse time.
     */
    public static class ArgumentValueOperand<IN, OUT> extends Operand<IN, OUT> {
        private int argIndex;

        public ArgumentValueOperand(int argIndex, String operand) {
            super((IN) operand);
            this.argIndex = argIndex;
        }

        @Override
        public OUT val(Object[] args) {
            return (OUT) args[argIndex];
        }
    }

    // Functions
    public static interface IFunction<OP_OUT, FUNC_OUT> extends IOperand<Object, FUNC_OUT>, Cloneable {
        String name();

        IFunction<OP_OUT, FUNC_OUT> clone(IOperand<?, OP_OUT>[] args) throws CloneNotSupportedException;
    }

    /**
     * Instances in FUNCTIONS serve as templates; clone makes a shallow copy through Object.clone,
     * allowed because IFunction extends Cloneable, and gives the copy its own args.
     */
    public static abstract class AbstractFunction<OP_OUT, FUNC_OUT> implements IFunction<OP_OUT, FUNC_OUT> {
        private final String name;
        protected IOperand<?, OP_OUT>[] args;

        public AbstractFunction(String name) {
            this.name = name;
        }

        @Override
        public final String name() {
            return name;
        }

        @Override
        public final IFunction<OP_OUT, FUNC_OUT> clone(IOperand<?, OP_OUT>[] args) throws CloneNotSupportedException {
            AbstractFunction<OP_OUT, FUNC_OUT> cloned = (AbstractFunction) this.clone();
            cloned.setArgs(args);
            return cloned;
        }

        /**
         * On invalid arguments, args is set briefly so toString can show them in the error
         * message, then reset to null before throwing.
         */
        private final void setArgs(IOperand<?, OP_OUT>[] args) {
            if (!validateArgs(args)) {
                this.args = args;
                String toString = toString();
                this.args = null;
                throw new IllegalArgumentException("Illegal arguments for function " + toString);
            }

            this.args = args;
        }

        protected abstract boolean validateArgs(IOperand<?, OP_OUT>[] args);

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder(100);
            builder.append(name).append("(");

            for (IOperand<?, ?> arg : args) {
                builder.append(arg.toString()).append(",");
            }

            // Drops the trailing comma: max with $a and 200 prints max($a,200).
            return builder.deleteCharAt(builder.length() - 1).append(")").toString();
        }
    }

    public static final class Max extends AbstractFunction<Number, Number> {
        public Max() {
            super("max");
        }

        @Override
        protected final boolean validateArgs(IOperand<?, Number>[] args) {
            return args.length == 2;
        }

        @Override
        public final Number val(Object[] args) {
            // Returns a Double even for whole-number inputs: max(3, 7) yields 7.0, which
            // EqOperator still matches against 7 because it compares by double value.
            return Math.max(this.args[0].val(args).doubleValue(), this.args[1].val(args).doubleValue());
        }
    }

    public static final class StartsWith extends AbstractFunction<String, Boolean> {

        public StartsWith() {
            super("startsWith");
        }

        @Override
        protected final boolean validateArgs(IOperand<?, String>[] args) {
            return args.length == 2;
        }

        @Override
        public final Boolean val(Object[] args) {
            // Both arguments must evaluate to Strings; startsWith("abc", "ab") gives true.
            return this.args[0].val(args).startsWith(this.args[1].val(args));
        }
    }

    public static final class ToLowercase extends AbstractFunction<String, String> {

        public ToLowercase() {
            super("toLowerCase");
        }

        @Override
        protected final boolean validateArgs(IOperand<?, String>[] args) {
            return args.length == 1;
        }

        @Override
        public final String val(Object[] args) {
            // Lowercases with the JVM default locale.
            return this.args[0].val(args).toLowerCase();
        }
    }

    public static interface IOperator<T> {
        IOperand<T, T> parseOperand(String operand, ParseContext ctx) throws Throwable;

        boolean evaluate(IOperand<T, T> left, IOperand<T, T> right, Object[] args);
    }

    /**
     * Fields are package-visible so the parser can build AND/OR conditions with the no-argument
     * constructor and fill them in afterwards.
     */
    public static class Condition<TYPE> {
        IOperand<TYPE, TYPE> left;
        IOperator<TYPE> operator;
        IOperand<TYPE, TYPE> right;

        public Condition() {
        }

        public Condition(IOperand<TYPE, TYPE> left, IOperator<TYPE> operator, IOperand<TYPE, TYPE> right) {
            this.left = left;
            this.operator = operator;
            this.right = right;
        }

        public boolean evaluate(Object[] args) {
            return operator.evaluate(this.left, this.right, args);
        }

        public String toString() {
            return "Condition [left=" + left + ", operator=" + operator + ", right=" + right + "]";
        }
    }

    /**
     * Function templates keyed by lowercased name, so toLowerCase is stored as tolowercase and
     * startsWith as startswith; parseFunction lowercases names before lookup.
     */
    private static final Map<String, IFunction<?, ?>> FUNCTIONS = new HashMap<String, IFunction<?, ?>>() {
        private static final long serialVersionUID = 1L;
        {
            putByName(new ToLowercase());
            putByName(new StartsWith());
            putByName(new Max());
        }

        public final void putByName(IFunction<?, ?> function) {
            this.put(function.name().toLowerCase(), function);
        }
    };
}
