/*
 * Turns a dotted path such as "arg.field.getX()" into a chain of reflective field reads and
 * no-argument method calls, resolved once at construction against a loaded target type. At
 * evaluation the superclass supplies the argument value, and each extractor is applied in path
 * order, with each result becoming the next target. The declared type of each step, not its
 * runtime type, decides where the next segment is looked up.
 */
package com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts.expr;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ComplexOperand<IN, OUT> extends Expression.ArgumentValueOperand<IN, OUT> {
	public ComplexOperand(int argIndex, String operand, String targetType, ParseContext ctx) {
		super(argIndex, operand);
		try {
			// The class is loaded without running its static initializers, and any failure here or
			// in parse surfaces as this constructor's IllegalArgumentException.
			this.targetType = Class.forName(targetType, false, ctx.classLoader);
			parse(operand);
		} catch(Throwable t) {
			throw new IllegalArgumentException("failed to convert class type " + targetType + " in complex operand " + this.targetType);
		}
	}
	
	// Builds a chain of field/method extractors from a dotted path; the first segment names the argument itself
	private final void parse(String expression) {
		// For "a.b.c()" there are three parts and two extractors: field b on targetType, then
		// method c on b's declared type.
		String[] parts = expression.split("\\.");
		extractors = new IReflectionExtractor[parts.length - 1];
		Class<?> type = targetType;
		for(int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			
			Tuple<IReflectionExtractor, Class<?>> result;
			// Any segment containing an opening parenthesis is treated as a method call.
			if(part.contains("(")) {
				result = parseMethod(type, part);
			} else {
				result = parseField(type, part);
			}
			extractors[i - 1] = result.first;
			type = result.second;
		}
	}

	private Class<?> targetType;
	private IReflectionExtractor[] extractors;

	@SuppressWarnings("unchecked")
	@Override
	public final OUT val(Object [] args) {
		// A null intermediate makes the next step fail unless that field or method is static, and
		// the failure surfaces as a RuntimeException.
		Object target = super.val(args);
		for(IReflectionExtractor extractor : extractors) {
			target = extractor.val(target);
		}
		return (OUT)target;
	}

	private static final class Tuple<A, B> {
		A first;
		B second;
		public Tuple(A first, B second) {
			this.first = first;
			this.second = second;
		}
	}
	private static final Tuple<IReflectionExtractor, Class<?>> parseMethod(Class<?> targetType, String methodName) {
		int openParenthesisIndex = methodName.indexOf("(");
		int closeParenthesisIndex = methodName.indexOf(")");
		// Only empty parentheses pass: in "size()" the indexes are 4 and 5, a gap of 1, while
		// "get(0)" gives 3 and 5 and is rejected.
		if(closeParenthesisIndex - openParenthesisIndex > 1) {
			throw new IllegalArgumentException("extractors with methods with arguments is unsupported: " + methodName);
		}
		methodName = methodName.substring(0, openParenthesisIndex);
		try {
			// getMethod finds public methods, including inherited ones.
			final java.lang.reflect.Method method = targetType.getMethod(methodName);
			return new Tuple<IReflectionExtractor, Class<?>>(new MethodExtractor(method), method.getReturnType());
		} catch(Throwable t) {
			throw new IllegalArgumentException("Could not find method " + methodName + " in class " + targetType, t);
		}
	}
	
	private static final Tuple<IReflectionExtractor, Class<?>> parseField(Class<?> targetType, String fieldName) {
		try {
			// getDeclaredField searches only this exact class, not its superclasses, and
			// setAccessible lets private fields be read.
			Field field = targetType.getDeclaredField(fieldName);
			field.setAccessible(true);
			return new Tuple<IReflectionExtractor, Class<?>>(new FieldExtractor(field), field.getType());
		} catch(Throwable t) {
			throw new IllegalArgumentException("Could not find field " + fieldName + " in class " + targetType, t);
		}
	}
	
	private static interface IReflectionExtractor {
		Object val(Object target);
	}
	
	private static final class FieldExtractor implements IReflectionExtractor {
		final Field field;
		public FieldExtractor(Field field) {
			this.field = field;
		}
		@Override
		public final Object val(Object target) {
			try {
				return field.get(target);
			} catch(Throwable t) {
				throw new RuntimeException(t);
			}
		}
	}
	
	private static final class MethodExtractor implements IReflectionExtractor {
		private java.lang.reflect.Method method;

		public MethodExtractor(java.lang.reflect.Method method) {
			this.method = method;
		}

		@Override
		public Object val(Object target) {
			try {
				return method.invoke(target);
			} catch(Throwable t) {
				throw new RuntimeException(t);
			}
		}
	}
}
