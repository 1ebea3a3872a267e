package org.brinorel.qms.ui.model.attribute.adapter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.brinorel.qms.ui.model.attribute.IListContentProvider;

/**
 * The value behind a combo box editor, and the items that the combo offers.
 */
public class DefaultComboBoxValueAdapter {
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private Object value;

	public Object getValue() { return value; }

	/**
	 * A changed value is sent to the value change listeners, with this adapter as the source.
	 */
	public void setValue(Object value) {
		Object oldValue = this.value;
		this.value = value;
		changeSupport.firePropertyChange("value", oldValue, value);
	}

	public void addValueChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * The items for the combo, from the list content provider of the current value.
	 */
	public Object[] getElements() {
		return createListContentProvider(value).getElements(value);
	}

	protected IListContentProvider createListContentProvider(Object object) {
		return new DefaultAttributeListContentProvider();
	}

	public void dispose() {
		for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners()) {
			changeSupport.removePropertyChangeListener(listener);
		}
	}
}
