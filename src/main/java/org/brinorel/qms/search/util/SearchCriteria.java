/*
 * Holds one search row: its field, the chosen operator and value, the operators and values it may
 * offer, and a label provider for those values. getOps and getValues return an empty array rather
 * than null. clone relies on Object.clone, so it is a shallow copy: a clone shares the ops and
 * values arrays and the label provider with its source.
 */
package org.brinorel.qms.search.util;

import org.eclipse.jface.viewers.ILabelProvider;

public class SearchCriteria implements Cloneable {
	private String fieldName;
	private String fieldDesc;
	private Operator op;
	private Object value;
	private Operator[] ops;
	private Object[] values;
	private ILabelProvider labelProvider;

	public String getFieldName() { return fieldName; }

	public void setFieldName(String fieldName) { this.fieldName = fieldName; }

	public String getFieldDesc() { return fieldDesc; }

	public void setFieldDesc(String fieldDesc) { this.fieldDesc = fieldDesc; }

	public Operator getOp() { return op; }

	public void setOp(Operator op) { this.op = op; }

	public Object getValue() { return value; }

	public void setValue(Object value) { this.value = value; }

	public Operator[] getOps() { return ops == null ? new Operator[0] : ops; }

	public void setOps(Operator[] ops) { this.ops = ops; }

	public Object[] getValues() { return values == null ? new Object[0] : values; }

	public void setValues(Object[] values) { this.values = values; }

	public ILabelProvider getLabelProvider() { return labelProvider; }

	public void setLabelProvider(ILabelProvider labelProvider) { this.labelProvider = labelProvider; }

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
