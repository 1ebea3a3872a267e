package org.brinorel.qms.search.util;

public enum Operator {
	EQ("="), NE("<>"), LT("<"), LE("<="), GT(">"), GE(">="), LIKE("like");

	private final String text;

	private Operator(String text) {
		this.text = text;
	}

	public String stringOperator() {
		return text;
	}

	/**
	 * Returns the operator shown as text, or null for any other text.
	 */
	public static Operator getOperator(String text) {
		for (Operator op : values()) {
			if (op.text.equals(text)) {
				return op;
			}
		}
		return null;
	}
}
