package com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts;

/**
 * Method pointcut: an id, a method pattern and an optional argument condition expression (see
 * expr.ExpressionParser); equal when all three are.
 */
public class MethodPointcut extends Pointcut {
	private String id;
	private String expression;

	public MethodPointcut(final String id, final String pattern, final String expression) {
		super(pattern);
		this.id = id;
		this.expression = expression;
	}

	public final String getId() {
		return id;
	}

	public final String getExpression() {
		return expression;
	}

	@Override
	public int hashCode() {
		// Mixes in id and expression so that equal pointcuts hash alike; change it together with
		// equals.
		int result = super.hashCode();
		result = 31 * result + ((id == null) ? 0 : id.hashCode());
		return 31 * result + ((expression == null) ? 0 : expression.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// super.equals already required the same class, so this cast cannot fail.
		MethodPointcut other = (MethodPointcut) obj;
		return ((id == null) ? other.id == null : id.equals(other.id))
				&& ((expression == null) ? other.expression == null : expression.equals(other.expression));
	}
}
