package org.brinorel.qms.ui.model.attribute.adapter;

import java.util.Collection;

import org.brinorel.qms.ui.model.attribute.IListContentProvider;

public class DefaultAttributeListContentProvider implements IListContentProvider {
	/**
	 * The elements of an array or collection input; none for any other input.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
