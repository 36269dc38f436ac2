/*
 * Pairs a class pointcut with a method pointcut as one transformation target. set replaces both
 * and returns this for chaining, and equality and hashing come from the pair.
 */
package com.navercorp.pinpoint.bootstrap.instrument.matcher.pointcuts;

public class TransformationDescriptor {
	
	private ClassPointcut classPointcut;
	private MethodPointcut methodPointcut;

	public TransformationDescriptor(){}
	public TransformationDescriptor(ClassPointcut classPointcut, MethodPointcut methodPointcut) {
		this.set(classPointcut, methodPointcut);
	}

	public final TransformationDescriptor set(
			ClassPointcut classPointcut, MethodPointcut methodPointcut) {
		this.classPointcut = classPointcut;
		this.methodPointcut = methodPointcut;
		return this;
	}
	
	public final MethodPointcut getMethodPointcut() {
		return methodPointcut;
	}

	
	public ClassPointcut getClassPointcut() {
		return classPointcut;
	}

	/**
	 * Joins the method id, class pattern, method pattern and expression with "@@", and a null
	 * expression leaves an empty slot; both pointcuts must be non-null here.
	 */
	@Override
	public String toString() {
		return "TransformationDescriptor [" + methodPointcut.getId() + "@@" + classPointcut.pattern() + "@@" + methodPointcut.pattern() + "@@" + (methodPointcut.getExpression() == null ? "" : methodPointcut.getExpression()) + "@@version]";
	}
	/**
	 * Takes the id from the method pointcut, which must be non-null.
	 */
	public String getId(){
		return methodPointcut.getId();
	}
	/**
	 * Uses the 31-multiplier scheme with a null part counting as 0, so two null pointcuts give 31
	 * * 31 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((classPointcut == null) ? 0 : classPointcut.hashCode());
		result = prime * result
				+ ((methodPointcut == null) ? 0 : methodPointcut.hashCode());
		return result;
	}
	/**
	 * Two descriptors are equal when each pointcut is either null on both sides or equal by its
	 * own equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TransformationDescriptor other = (TransformationDescriptor) obj;
		if (classPointcut == null) {
			if (other.classPointcut != null)
				return false;
		} else if (!classPointcut.equals(other.classPointcut))
			return false;
		if (methodPointcut == null) {
			if (other.methodPointcut != null)
				return false;
		} else if (!methodPointcut.equals(other.methodPointcut))
			return false;
		return true;
	}

}
