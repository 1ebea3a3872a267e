package org.brinorel.qms.ui.model.attribute;

/**
 * Supplies the elements that a list editor offers.
 */
public interface IListContentProvider {
	public Object[] getElements(Object inputElement);
}
